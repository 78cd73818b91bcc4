/*
 * Parcelable user model holding a database id, name, file path and executing company. It can be
 * built directly or from an Operator record, whose company reference is mapped onto an
 * ExecutingCompany. equals compares id, name and company, while hashCode uses only id and name.
 * That still agrees with equals, because equal users always share both. The parcel constructor
 * must read the fields in the same order writeToParcel writes them.
 */
package de.syretro.pinchpilotapp.settings.domain;

import android.os.Parcel;
import android.os.Parcelable;

import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;

public class User implements Parcelable {
    private Long mDatabaseId;
    private ExecutingCompany mCompany;
    private String mName;

    private String mFilePath;

    public User(final Long id, final String name, final String filePath,
                final ExecutingCompany company) {
        mDatabaseId = id;
        mName = name;
        mFilePath = filePath;
        mCompany = company;
    }

    /**
     * Company mapping: a null company id or the default id gives the default company. Any other id
     * uses the operator's loaded company instance. If that instance is absent, the company is
     * null.
     */
    public User(final Operator operator) {
        mDatabaseId = operator.getId();
        mName = operator.getLabel();
        mFilePath = operator.getFilePath();
        if (operator.getCompany() == null) {
            mCompany = new ExecutingCompany(Company.DEFAULT_COMPANY);
        } else {
            // getCompany() is compared with the default company's id here, so it holds a company
            // id rather than a Company object.
            if (!operator.getCompany().equals(Company.DEFAULT_COMPANY.getId())) {
                if (operator.getCompanyInstance() != null) {
                    mCompany = new ExecutingCompany(operator.getCompanyInstance());
                } else {
                    // This leaves the user without a company, so toString prints only the name.
                    mCompany = null;
                }
            } else {
                mCompany = new ExecutingCompany(Company.DEFAULT_COMPANY);
            }
        }
    }


    public Long getDatabaseId() {
        return mDatabaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.mDatabaseId = databaseId;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(final String filePath) {
        mFilePath = filePath;
    }

    public ExecutingCompany getCompany() {
        return mCompany;
    }

    public void setCompany(final ExecutingCompany company) {
        mCompany = company;
    }

    @Override
    public String toString() {
        // Gives "name (label)" when a company is set, otherwise just the name.
        return mName + (mCompany != null ? " (" + mCompany.getLabel() + ")" : "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        // Two null ids count as equal.
        if (mDatabaseId != null ? !mDatabaseId.equals(user.mDatabaseId) : user.mDatabaseId != null)
            return false;
        // Names must match, and a null name equals only another null name.
        if (mName != null ? !mName.equals(user.getName()) : user.getName() != null) return false;
        // With both companies set, the result is ExecutingCompany.equals. Otherwise they match
        // only when both are null.
        if (getCompany() != null && user.getCompany() != null) {
            return getCompany().equals(user.getCompany());
        }

        return getCompany() == user.getCompany();
    }

    @Override
    public int hashCode() {
        // The company is left out, and equal users still get equal hashes because they share id
        // and name.
        int result = mDatabaseId != null ? mDatabaseId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }

    protected User(Parcel in) {
        // A leading flag byte marks a null id: 0 means null, and only a 1 is followed by the long
        // value.
        if (in.readByte() == 0) {
            mDatabaseId = null;
        } else {
            mDatabaseId = in.readLong();
        }
        // Read order is id, company, name, file path, the same as writeToParcel.
        mCompany = in.readParcelable(ExecutingCompany.class.getClassLoader());
        mName = in.readString();
        mFilePath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mDatabaseId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(mDatabaseId);
        }
        // The company is written as a nested Parcelable, so the reader needs ExecutingCompany's
        // class loader.
        dest.writeParcelable(mCompany, flags);
        dest.writeString(mName);
        dest.writeString(mFilePath);
    }

    @SuppressWarnings("unused")
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
