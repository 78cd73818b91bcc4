package de.syretro.pinchpilotapp.utilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines the current editing mode for fragments, especially in the edit details dialog, in which
 * these modes play a crucial role
 * <p>
 */
@SuppressWarnings("WeakerAccess")
public enum EditingMode implements Parcelable {
    INSERTING("INSERTING"),
    UPDATING("UPDATING"),
    VIEWING("VIEWING"),
    UNDEFINED("UNDEFINED");

    /**
     * name of the mode
     */
    private String mMode;

    /**
     * constructor
     */
    EditingMode(String mode) {
        mMode = mode;
    }

    /**
     * getter for {@link #mMode}
     * @return the modes name
     */
    public String getMode() {
        return mMode;
    }

    /**
     * setter for {@link #mMode}
     * @param mode the modes name to set
     */
    public void setMode(String mode) {
        // Enum constants are shared, so setting a mode here changes it for every user of that
        // constant.
        mMode = mode;
    }

    /*
    necessary implementations to be a Parcelable
     */

    public static final Creator<EditingMode> CREATOR = new Creator<EditingMode>() {
        @Override
        public EditingMode createFromParcel(Parcel in) {
            // Reads the ordinal and then the name, in the order writeToParcel writes them.
            // Changing either side breaks restoring.
            EditingMode mode = EditingMode.values()[in.readInt()];
            // Returns the shared constant, so the parcelled name overwrites its mode string
            // app-wide.
            mode.setMode(in.readString());
            return mode;
        }

        @Override
        public EditingMode[] newArray(int size) {
            return new EditingMode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal depends on declaration order, so reordering the constants changes which mode
        // a parcel restores to.
        dest.writeInt(ordinal());
        dest.writeString(mMode);
    }
}
