/*
 * Holds a closure or unit type record (database id, type name, description, factory number and
 * manufacturer) that can be built from a ClosureType, passed between Android components as a
 * Parcelable, sorted by name and shown with a localized label. The id may be null, so the parcel
 * format puts a presence byte before it and then writes the four strings. Equality and hash use
 * only the id and the type name, while ordering and toString use the name alone.
 * getLocalizedString replaces the default type's label with a localized resource string and
 * returns any other name unchanged.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.services.localization.stringproviders.DefaultStringProvider;

public class UnitUnderTestType implements Parcelable, Comparable<UnitUnderTestType>, DefaultStringProvider {

    private static final String TAG = "UnitUnderTestType";

    /**
     * Null means the type has no database row yet; the parcel and equality code both handle that
     * case.
     */
    private Long databaseId;
    private String typeName;
    private String description;
    private String factoryNumber;
    private String manufacturer;

    /**
     * Creates an empty type without a database id.
     */
    public UnitUnderTestType() {
        databaseId = null;
        typeName = "";
        description = "";
        factoryNumber = "";
        manufacturer = "";
    }

    /**
     * Copies a ClosureType record field by field; its label becomes the type name and its producer
     * becomes the manufacturer.
     */
    public UnitUnderTestType(ClosureType closureType) {
        databaseId = closureType.getId();
        typeName = closureType.getLabel();
        description = closureType.getDescription();
        factoryNumber = closureType.getFactoryNumber();
        manufacturer = closureType.getProducer();
    }

    /**
     * Takes the values as given, with no null or empty checks, so any field may end up null.
     */
    public UnitUnderTestType(Long databaseId, String typeName, String description, String factoryNumber, String manufacturer) {
        this.databaseId = databaseId;
        this.typeName = typeName;
        this.description = description;
        this.factoryNumber = factoryNumber;
        this.manufacturer = manufacturer;
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFactoryNumber() {
        return factoryNumber;
    }

    public void setFactoryNumber(String factoryNumber) {
        this.factoryNumber = factoryNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /* PARCELING SUPPORT */

    protected UnitUnderTestType(Parcel in) {
        // Must read in exactly the order writeToParcel writes: presence byte, optional long, then
        // type name, description, factory number and manufacturer. Reading out of order would
        // shift every later field.
        if (in.readByte() == 0) {
            databaseId = null;
        } else {
            databaseId = in.readLong();
        }
        typeName = in.readString();
        description = in.readString();
        factoryNumber = in.readString();
        manufacturer = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Long cannot be written as null, so a flag byte goes first: id 42 is written as byte 1
        // followed by long 42, and a null id is written as byte 0 with no long after it.
        if (databaseId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(databaseId);
        }
        dest.writeString(typeName);
        dest.writeString(description);
        dest.writeString(factoryNumber);
        dest.writeString(manufacturer);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild instances through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<UnitUnderTestType> CREATOR = new Parcelable.Creator<UnitUnderTestType>() {
        public UnitUnderTestType createFromParcel(Parcel in) {
            return new UnitUnderTestType(in);
        }

        public UnitUnderTestType[] newArray(int size) {
            return new UnitUnderTestType[size];
        }
    };

    /* COMPARABLE */

    @Override
    public int compareTo(UnitUnderTestType o) {
        // Orders by type name only, so two types with the same name and different ids compare as 0
        // even though equals returns false for them. A null name on either side throws a
        // NullPointerException.
        return this.getTypeName().compareTo(o.getTypeName());
    }

    /* OBJECT OVERRIDES */

    @Override
    public String toString() {
        return this.typeName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UnitUnderTestType that = (UnitUnderTestType) o;

        // Two ids match when both are null or both are equal. Description, factory number and
        // manufacturer play no part in equality.
        if (databaseId != null ? !databaseId.equals(that.databaseId) : that.databaseId != null)
            return false;
        return typeName != null ? typeName.equals(that.typeName) : that.typeName == null;

    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike. For id 5 and name
        // "A" the result is 31 * 5 + 65 = 220. A null field contributes 0.
        int result = databaseId != null ? databaseId.hashCode() : 0;
        result = 31 * result + (typeName != null ? typeName.hashCode() : 0);
        return result;
    }


    /* STRING INTERNATIONALIZATION SUPPORT */

    @Override
    public String getLocalizedString(String typeName, Context context) {
        // Builds a throwaway instance from ClosureType.DEFAULT_TYPE only to read its label, then
        // compares the passed name against it. The parameter shadows the field, so this object's
        // own name is not consulted.
        if (typeName.equals(new UnitUnderTestType(ClosureType.DEFAULT_TYPE).typeName)) {
            return context.getString(R.string.default_uut_type);
        } else {
            return typeName;
        }
    }
}
