package de.syretro.pinchpilotapp.guideline.R_2000_4_EG;

import de.syretro.pinchpilotapp.guideline.TestPointType;

/**
 * Defines all measurement points identified by their name.
 */
public enum R_2000_4_EG_TestPointType implements TestPointType {

    STANDARD("standard");

    /**
     * Keeps identifiers distinct across guidelines, e.g. STANDARD becomes "R_2000_4_EG_standard".
     */
    private static final String PREFIX = "R_2000_4_EG_";
    /**
     * This is assigned only in the constructor.
     */
    private String mName;

    /**
     * Constructor with name parameter.
     *
     * @param name name of the enum type
     */
    R_2000_4_EG_TestPointType(final String name) {
        this.mName = name;
    }

    /**
     * Returns the name of the R_2000_4_EG testpoint type.
     *
     * @return name of the R_2000_4_EG testpoint type
     */
    public String getName() {
        return mName;
    }

    @Override
    public String getIdentifier() {
        return PREFIX + mName;
    }

    @Override
    public boolean equalsIdentifier(String identifier) {
        // The comparison is case-sensitive, unlike InspectionPointType.getByName. A null
        // identifier gives false.
        return getIdentifier().equals(identifier);
    }
}
