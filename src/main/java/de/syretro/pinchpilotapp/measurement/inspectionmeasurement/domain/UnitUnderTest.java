/*
 * Unit under test as a Parcelable domain object with a database id, a label, a scanner code, a
 * serial number and a description. Its type and customer are kept both as objects and as separate
 * ids. Instances come from the default constructor (default type and owner), from a database
 * Closure, from explicit values, or from getDefaultObject, which mirrors the default closure. The
 * setters change ids and nested objects independently, so callers keep them in step. Equality,
 * hashing and parceling cover all nine fields, while sorting uses only the label.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syretro.pinchpilotapp.data.dao.Closure;
import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.Owner;

public class UnitUnderTest implements Parcelable, Comparable<UnitUnderTest> {

    /**
     * Null for a unit not yet stored.
     */
    private Long mDatabaseId;
    /**
     * The nested type and customer may be null while their ids are set, as the Closure constructor
     * shows.
     */
    private UnitUnderTestType mType;
    private String mLabel;
    private String mScannerCode;
    private String mSerialNumber;
    private String mDescription;
    /**
     * Ids kept beside mType and mCustomer; constructors copy them from those objects, but setType
     * and setCustomer do not update them.
     */
    private Long mTypeId;
    private Long mCustomerId;
    private Customer mCustomer;

    /**
     * Strings start empty rather than null; the type and customer ids are taken from the default
     * type and default owner objects.
     */
    public UnitUnderTest() {
        mDatabaseId = null;
        mLabel = "";
        mDescription = "";
        mScannerCode = "";
        mSerialNumber = "";
        // default type and customer
        mType = new UnitUnderTestType(ClosureType.DEFAULT_TYPE);
        mTypeId = mType.getDatabaseId();
        mCustomer = new Customer(Owner.DEFAULT_OWNER);
        mCustomerId = mCustomer.getDatabaseId();
    }

    public UnitUnderTest(Closure closure) {
        mDatabaseId = closure.getId();
        mTypeId = closure.getDoorType();
        mCustomerId = closure.getOwner();

        // Ids always come from the closure. For the default closure, the nested objects are built
        // from defaults; otherwise they come only from loaded instances, so a closure without its
        // type or owner instance leaves mType or mCustomer null.
        if (closure.equals(Closure.DEFAULT_CLOSURE)) {
            mType = new UnitUnderTestType(ClosureType.DEFAULT_TYPE);
            mCustomer = new Customer(Owner.DEFAULT_OWNER);
        } else {
            if (closure.getClosureTypeInstance() != null) {
                mType = new UnitUnderTestType(closure.getClosureTypeInstance());
            }
            if (closure.getOwnerInstance() != null) {
                mCustomer = new Customer(closure.getOwnerInstance());
            }
        }

        mLabel = closure.getLabel();
        mDescription = closure.getDescription();
        mScannerCode = closure.getScannerCode();
        mSerialNumber = closure.getSerialNumber();
    }

    /**
     * A null type or customer leaves the matching id null.
     */
    public UnitUnderTest(Long mDatabaseId, UnitUnderTestType mType, @Nullable Customer customer, String label, String scannerCode, String serialNumber, String description) {
        this.mDatabaseId = mDatabaseId;
        this.mType = mType;
        if (mType != null) {
            this.mTypeId = mType.getDatabaseId();
        }
        this.mCustomer = customer;
        if (customer != null) {
            this.mCustomerId = customer.getDatabaseId();
        }

        mLabel = label;
        mScannerCode = scannerCode;
        mSerialNumber = serialNumber;
        mDescription = description;
    }

    /**
     * Unlike the plain constructor, this copies id, label, description, scanner code and serial
     * number from Closure.DEFAULT_CLOSURE, then sets type and customer together with their ids.
     */
    public static UnitUnderTest getDefaultObject() {
        UnitUnderTest defaultObject = new UnitUnderTest();
        defaultObject.setDatabaseId(Closure.DEFAULT_CLOSURE.getId());
        defaultObject.setLabel(Closure.DEFAULT_CLOSURE.getLabel());
        defaultObject.setDescription(Closure.DEFAULT_CLOSURE.getDescription());
        defaultObject.setScannerCode(Closure.DEFAULT_CLOSURE.getScannerCode());
        defaultObject.setSerialNumber(Closure.DEFAULT_CLOSURE.getSerialNumber());
        defaultObject.setType(new UnitUnderTestType(ClosureType.DEFAULT_TYPE));
        defaultObject.setTypeId(defaultObject.mType.getDatabaseId());
        defaultObject.setCustomer(new Customer(Owner.DEFAULT_OWNER));
        defaultObject.setCustomerId(defaultObject.getCustomer().getDatabaseId());

        return defaultObject;
    }

    //<editor-fold desc="getter and setter">
    public Long getDatabaseId() {
        return mDatabaseId;
    }

    public void setDatabaseId(Long databaseId) {
        mDatabaseId = databaseId;
    }

    public UnitUnderTestType getType() {
        return mType;
    }

    public void setType(UnitUnderTestType type) {
        this.mType = type;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getScannerCode() {
        return mScannerCode;
    }

    public void setScannerCode(String scannerCode) {
        mScannerCode = scannerCode;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Long getTypeId() {
        return mTypeId;
    }

    public void setTypeId(Long typeId) {
        mTypeId = typeId;
    }

    public Long getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(Long customerId) {
        mCustomerId = customerId;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public void setCustomer(Customer customer) {
        mCustomer = customer;
    }
    //</editor-fold>

    //<editor-fold desc="Parcelable">
    protected UnitUnderTest(Parcel in) {
        // Must mirror writeToParcel exactly: three presence-byte-prefixed ids, the nested type and
        // customer, then label, description, scanner code and serial number; reading out of order
        // would shift every later field.
        if (in.readByte() == 0) {
            mDatabaseId = null;
        } else {
            mDatabaseId = in.readLong();
        }
        if (in.readByte() == 0) {
            mTypeId = null;
        } else {
            mTypeId = in.readLong();
        }
        if (in.readByte() == 0) {
            mCustomerId = null;
        } else {
            mCustomerId = in.readLong();
        }
        // Each nested Parcelable is read with its own class's loader so its CREATOR can be found.
        mType = in.readParcelable(UnitUnderTestType.class.getClassLoader());
        mCustomer = in.readParcelable(Customer.class.getClassLoader());

        mLabel = in.readString();
        mDescription = in.readString();
        mScannerCode = in.readString();
        mSerialNumber = in.readString();
    }

    public static final Creator<UnitUnderTest> CREATOR = new Creator<UnitUnderTest>() {
        @Override
        public UnitUnderTest createFromParcel(Parcel in) {
            return new UnitUnderTest(in);
        }

        @Override
        public UnitUnderTest[] newArray(int size) {
            return new UnitUnderTest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each nullable Long gets a presence byte: 0 for null, or 1 followed by the value.
        if (mDatabaseId == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeLong(mDatabaseId);
        }
        if (mTypeId == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeLong(mTypeId);
        }
        if (mCustomerId == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeLong(mCustomerId);
        }
        // writeParcelable also accepts null, so a missing type or customer reads back as null.
        parcel.writeParcelable(mType, flags);
        parcel.writeParcelable(mCustomer, flags);
        parcel.writeString(mLabel);
        parcel.writeString(mDescription);
        parcel.writeString(mScannerCode);
        parcel.writeString(mSerialNumber);
    }
    //</editor-fold>

    // compares the labels
    @Override
    public int compareTo(@NonNull UnitUnderTest unitUnderTest) {
        // Case-sensitive ordering of labels only, so two units with the same label compare as 0
        // while equals may still be false.
        return this.getLabel().compareTo(unitUnderTest.getLabel());
    }

    @Override
    public String toString() { return mLabel; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final UnitUnderTest other = (UnitUnderTest) obj;
        // All nine fields take part, the nested objects through their own equals, where Customer
        // compares only id and label.
        return (this.mDatabaseId != null ? this.mDatabaseId.equals(other.mDatabaseId) : other.mDatabaseId == null) &&
                (this.mTypeId != null ? this.mTypeId.equals(other.mTypeId) : other.mTypeId == null) &&
                (this.mCustomerId != null ? this.mCustomerId.equals(other.mCustomerId) : other.mCustomerId == null) &&
                (this.mType != null ? this.mType.equals(other.mType) : other.mType == null) &&
                (this.mCustomer != null ? this.mCustomer.equals(other.mCustomer) : other.mCustomer == null) &&
                (this.mLabel != null ? this.mLabel.equals(other.mLabel) : other.mLabel == null) &&
                (this.mDescription != null ? this.mDescription.equals(other.mDescription) : other.mDescription == null) &&
                (this.mScannerCode != null ? this.mScannerCode.equals(other.mScannerCode) : other.mScannerCode == null) &&
                (this.mSerialNumber != null ? this.mSerialNumber.equals(other.mSerialNumber) : other.mSerialNumber == null);
    }

    @Override
    public int hashCode() {
        // Combines the same nine fields as equals in the same order, with 31 as multiplier and 0
        // for each null, so equal units hash alike; e.g. a unit with every field null hashes to 0.
        int result = mDatabaseId != null ? mDatabaseId.hashCode() : 0;
        result = 31 * result + (mTypeId != null ? mTypeId.hashCode() : 0);
        result = 31 * result + (mCustomerId != null ? mCustomerId.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mCustomer != null ? mCustomer.hashCode() : 0);
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + (mScannerCode != null ? mScannerCode.hashCode() : 0);
        result = 31 * result + (mSerialNumber != null ? mSerialNumber.hashCode() : 0);
        return result;
    }
}
