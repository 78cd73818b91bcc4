/*
 * Mutable model of a company with a database id, label, address and logo bytes. It can be copied,
 * built from the data-layer Company, or written to and read from a Parcel, and it sorts by label.
 * It also localises the default company's label. equals and hashCode compare only the id and
 * label.
 */
package de.syretro.pinchpilotapp.settings.company.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.services.localization.stringproviders.DefaultStringProvider;

import java.util.Objects;

public class ExecutingCompany implements Parcelable, Comparable<ExecutingCompany>, DefaultStringProvider{
    /**
     * Null means the company has not been stored yet.
     */
    private Long mDatabaseId = null;
    private String mLabel = "";
    private String mAddress = "";
    private byte[] mLogo = null;

    public ExecutingCompany() {
    }

    /**
     * Copies field references, so both objects share the same logo array.
     */
    public ExecutingCompany(ExecutingCompany company) {
        mDatabaseId = company.getDatabaseId();
        mLabel = company.getLabel();
        mAddress = company.getAddress();
        mLogo = company.getLogo();
    }

    public ExecutingCompany(Company company) {
        mDatabaseId = company.getId();
        mLabel = company.getLabel();
        mAddress = company.getAddress();
        mLogo = company.getLogo();
    }

    public ExecutingCompany(Long databaseId, String label, String address, byte[] logo) {
        mDatabaseId = databaseId;
        mLabel = label;
        mAddress = address;
        mLogo = logo;
    }

    public static final Parcelable.Creator<ExecutingCompany> CREATOR = new Parcelable.Creator<ExecutingCompany>() {
        @Override
        public ExecutingCompany createFromParcel(Parcel in) {
            return new ExecutingCompany(in);
        }

        @Override
        public ExecutingCompany[] newArray(int size) {
            return new ExecutingCompany[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes: presence byte, optional long, label,
     * address, logo. For example, id 7 is read as byte 1 followed by long 7, while a null id is
     * just byte 0.
     */
    protected ExecutingCompany(Parcel in) {
        if (in.readByte() == 0) {
            mDatabaseId = null;
        } else {
            mDatabaseId = in.readLong();
        }
        mLabel = in.readString();
        mAddress = in.readString();
        // createByteArray returns null when a null array was written, so a missing logo comes back
        // as null.
        mLogo = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A nullable Long cannot be written as a primitive long, so a presence byte comes first.
        if (mDatabaseId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(mDatabaseId);
        }
        dest.writeString(mLabel);
        dest.writeString(mAddress);
        dest.writeByteArray(mLogo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getDatabaseId() {
        return mDatabaseId;
    }

    public void setDatabaseId(Long databaseId) {
        mDatabaseId = databaseId;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public byte[] getLogo() {
        return mLogo;
    }

    public void setLogo(byte[] logo) {
        mLogo = logo;
    }

    @Override
    public String toString() {
        return mLabel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }

        ExecutingCompany that = (ExecutingCompany) o;

        // Address and logo are ignored, so two companies with the same id and label are equal even
        // when their addresses differ.
        return (mDatabaseId != null ? mDatabaseId.equals(that.mDatabaseId) : that.mDatabaseId == null)
                && (mLabel != null ? mLabel.equals(that.mLabel) : that.mLabel == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps hashed collections
        // consistent with equals.
        return Objects.hash(mDatabaseId, mLabel);
    }

    @Override
    public String getLocalizedString(String original, Context context) {
        // Only the default company's stored label is replaced with the localised resource string.
        // Any other label, or null, is returned unchanged.
        if (original != null) {
            if (original.equals(Company.DEFAULT_COMPANY.getLabel())) {
                return context.getString(R.string.default_company_label);
            }
        }
        return original;
    }

    @Override
    public int compareTo(ExecutingCompany company) {
        // Uses String natural order, which is case-sensitive, so "B" sorts before "a".
        return this.getLabel().compareTo(company.getLabel());
    }

}
