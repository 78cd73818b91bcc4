/*
 * Customer record holding an optional database id, a label and an address. It can be built empty,
 * from an Owner, or from explicit values. It travels between Android components as a Parcelable
 * and sorts by label. When the default owner's label is displayed, it is replaced with a localized
 * name.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.services.localization.stringproviders.DefaultStringProvider;

public class Customer implements Parcelable, Comparable<Customer>, DefaultStringProvider {
    /**
     * Null until the customer comes from or is stored in the database; the Parcel format handles
     * the null case.
     */
    private Long mDatabaseId;
    private String mLabel;
    private String mAddress;

    public Customer() {
        mDatabaseId = null;
        mLabel = "";
        mAddress = "";
    }

    public Customer(Owner owner) {
        mDatabaseId = owner.getId();
        mLabel = owner.getLabel();
        mAddress = owner.getAddress();
    }

    public Customer(Long databaseId, String label, String address) {
        mDatabaseId = databaseId;
        mLabel = label;
        mAddress = address;
    }

    //<editor-fold desc="getter and setter">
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
    //</editor-fold>

    //<editor-fold desc="Parcelable">
    protected Customer(Parcel in) {
        // Reads fields in the order writeToParcel writes them: a presence byte (0 means null), the
        // id only when present, then label and address.
        if (in.readByte() == 0) {
            mDatabaseId = null;
        } else {
            mDatabaseId = in.readLong();
        }
        mLabel = in.readString();
        mAddress = in.readString();
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A presence byte comes first because a null Long cannot be written with writeLong.
        if (mDatabaseId == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeLong(mDatabaseId);
        }
        parcel.writeString(mLabel);
        parcel.writeString(mAddress);
    }
    //</editor-fold>

    // compares the labels
    @Override
    public int compareTo(@NonNull Customer customer) {
        // Orders by the String natural ordering of the labels, which is case-sensitive; id and
        // address are ignored.
        return this.getLabel().compareTo(customer.getLabel());
    }

    @Override
    public String toString() { return mLabel; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final Customer other = (Customer) obj;
        // Equality uses id and label only, so two customers differing just in address are equal;
        // hashCode combines the same two fields to stay consistent with it.
        return (this.mDatabaseId != null ? this.mDatabaseId.equals(other.mDatabaseId) : other.mDatabaseId == null) &&
                (this.mLabel != null ? this.mLabel.equals(other.mLabel) : other.mLabel == null);
    }

    @Override
    public int hashCode() {
        int result = mDatabaseId != null ? mDatabaseId.hashCode() : 0;
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
        return result;
    }

    @Override
    public String getLocalizedString(String string, Context context) {
        // Builds a Customer from Owner.DEFAULT_OWNER on each call and compares its label with the
        // given string; only an exact match is replaced by the localized default-owner text,
        // anything else is returned unchanged.
        if (string.equals(new Customer(Owner.DEFAULT_OWNER).getLabel())) {
            return context.getString(R.string.defaultOwner);
        } else {
            return string;
        }
    }
}
