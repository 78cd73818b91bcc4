/*
 * Enumerates the supported guidelines. Each constant carries a display name used for lookups, a
 * version number and the name of the localisation resource for its shown title. getGuidelineByName
 * maps a display name back to its constant, falling back to UserDefined.
 */
package de.syretro.pinchpilotapp.guideline;

public enum GuidelineType {
    // format: "Name", version, localisation resource of display name

    UserDefined("user-defined", 2, "user_defined"),

    EN12453("EN12453", 1, "facility2_name"),

    DHF_TS_011("DHF 116/V2/03:17", 2, "facility3_name"),

    Facility4("ASR A 1.7.", 1, "facility4_name"),

    EN16005("EN16005", 1, "en16005_name"),

    EN14752_2005("EN14752:2005", 1, "train1_name"),

    EN14752_2015("EN14752:2015", 1, "train2_name"),

    R_2001_85_EG("R2001/85/EG", 1, "r2001_85_eg_name"),

    R_2000_4_EG("R2000/4/EG", 1, "r_2000_4_eg_name"),

    /* EN 81-20 */
    EN81_20("EN81-20", 1, "en_81_20_name"),

    /* ECE-R21 */
    ECE_R21("ECE-R21", 1, "ece_r21_name");

    private String mName;
    private int mVersion;
    private String mLocalisationResourceName;

    GuidelineType(String name, int version, String localisationResourceName) {
        mName = name;
        mVersion = version;
        mLocalisationResourceName = localisationResourceName;
    }

    public String getName() {
        return this.mName;
    }

    public int getVersion() {
        return this.mVersion;
    }

    public String getLocalisationResourceName() {
        return mLocalisationResourceName;
    }

    /**
     * Exact, case-sensitive match on the display name; for example, "EN81-20" gives EN81_20. An
     * unknown name gives UserDefined, but a null name throws NullPointerException because equals
     * is called on it.
     */
    public static GuidelineType getGuidelineByName(String name) {
        for (final GuidelineType guideline : GuidelineType.values()) {
            if (name.equals(guideline.getName())) {
                return guideline;
            }
        }

        return GuidelineType.UserDefined;
    }
}
