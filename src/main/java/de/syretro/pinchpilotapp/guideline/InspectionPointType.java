/*
 * Catalogues the named places where force is measured. Each constant carries four strings: a
 * lookup name, a description key, and resource names for showing both. getByName turns a name
 * string back into a constant and falls back to UNKNOWN. Guideline initializers such as
 * R_2000_4_EG_InspectionInitializer copy getName and getDescription into MeasurementLocation
 * objects.
 */
package de.syretro.pinchpilotapp.guideline;

/**
 * Defines all measurement inspection locations identified by their name/description.
 */
public enum InspectionPointType {
    /**
     * Several constants share resource strings: TRAIN_STANDARD and LEA_EDGE_MIDDLE_HORIZONTAL both
     * use vertical_middle. Some also share description keys, such as the two DHF_TEST constants.
     * Only the first argument differs between every pair of constants, so it alone identifies a
     * point.
     */
    LEA_EDGE_50MM_BOTTOM("leading_edge_50mm_bottom", "desc_l_edge_50mm_bottom", "leading_edge_50mm_bottom", "desc_l_edge_50mm_bottom"),
    LEA_EDGE_MIDDLE("leading_edge_middle", "desc_l_edge_middle", "leading_edge_middle", "desc_l_edge_middle"),
    LEA_EDGE_300MM_TOP("leading_edge_300mm", "desc_l_edge_300mm_top", "leading_edge_300mm", "desc_l_edge_300mm_top_or_2500mm"),

    LEA_EDGE_MIDDLE_OR_2500MM("leading_edge_middle_or_2500mm", "desc_l_edge_middle_or_2500mm", "leading_edge_middle_or_2500mm", "desc_l_edge_middle_or_2500mm"),
    LEA_EDGE_300MM_TOP_OR_2500MM("leading_edge_300mm_top_or_2500mm", "desc_l_edge_300mm_top_or_2500mm", "leading_edge_300mm", "desc_l_edge_300mm_top_or_2500mm"),
    LEA_EDGE_BARRIER("leading_edge_barrier", "desc_l_edge_barrier", "leading_edge_barrier", "leading_edge_barrier_desc"),

    LEA_EDGE_LEFT("leading_edge_right_200mm", "desc_l_edge_left", "horizontal_left", "horizontal_left_desc"),
    LEA_EDGE_RIGHT("leading_edge_left_200mm", "desc_l_edge_right", "horizontal_right", "horizontal_right_desc"),
    LEA_EDGE_MIDDLE_HORIZONTAL("leading_edge_middle_hor", "desc_l_edge_middle_hor", "vertical_middle", "vertical_middle_desc"),
    LEA_EDGE_MIDDLE_HORIZONTAL_plus_100mm("leading_edge_middle_hor_plus", "desc_l_edge_middle_hor_plus", "vertical_plus", "vertical_plus_desc"),
    LEA_EDGE_MIDDLE_HORIZONTAL_minus_100mm("leading_edge_middle_hor_minus", "desc_l_edge_middle_hor_minus", "vertical_minus", "vertical_minus_desc"),

    SEC_EDGE_400N("sec_edge_400", "desc_sec_edge_400", "secondary_edge_narrow", "secondary_edge_narrow"),
    SEC_EDGE_1400N("sec_edge_1400", "desc_sec_edge_1400", "secondary_edge_wide", "secondary_edge_wide"),

    DHF_TEST_400("leading_edge_full_speed_400", "desc_leading_edge_full_speed", "full_speed_crush", "desc_full_speed"),
    DHF_TEST_1400("leading_edge_full_speed_1400", "desc_leading_edge_full_speed", "full_speed_impact", "desc_full_speed"),

    TRAIN_STANDARD("train_leading_edge", "desc_train_leading_edge_middle", "vertical_middle", "vertical_middle_desc"),
    TRAIN_MAXIMUM("train_leading_edge_max", "desc_train_leading_edge_max", "train_leading_edge_maximum", "train_leading_edge_max_desc"),

    EN16005_LEADING_EDGE_1200MM("en16005_leading_edge_1200mm", "desc_en16005_leading_edge_1200mm", "en16005_leading_edge_1200MM", "en16005_desc_leading_edge_1200MM"),
    EN16005_SECONDARY_EDGE_1200MM("en16005_secondary_edge_1200mm", "desc_en16005_leading_edge_1200mm", "en16005_secondary_edge_1200MM", "en16005_desc_secondary_edge_1200MM"),

    R_2001_85_EG_LEADING_EDGE_MIDDLE("r2001_85_eg_leading_edge_middle", "desc_r2001_85_eg_leading_edge_middle", "r2001_85_eg_leading_edge_middle", "r2001_85_eg_desc_leading_edge_middle"),
    R_2001_85_EG_LEADING_EDGE_150MM_FROM_BOTTOM_EDGE("r2001_85_eg_leading_edge_150mm_bottom", "desc_r2001_85_eg_leading_edge_150mm_bottom", "r2001_85_eg_leading_edge_150mm_bottom", "r2001_85_eg_desc_leading_edge_150mm_bottom"),
    R_2001_85_EG_SECONDARY_EDGE("r2001_85_eg_secondary_edge", "desc_r2001_85_eg_secondary_edge", "r2001_85_eg_secondary_edge", "r2001_85_eg_desc_secondary_edge"),

    R_2000_4_EG_OPENING_WIDTH_BETWEEN_200MM_4MM("r_2000_4_eg_opening_width_200mm_4mm", "desc_r_2000_4_eg_opening_width_200mm_4mm", "opening_width_200mm_4mm", "desc_opening_width_200mm_4mm"),

    EN81_20_LEADING_EDGE_MIDDLE("EN81_20_leading_edge_middle", "desc_EN81_20_leading_edge_middle", "leading_edge_middle", "desc_l_edge_middle"),

    ECE_R21_OPENING_WIDTH_BETWEEN_200MM_4MM("ece_r21_opening_width_200mm_4mm", "ece_r21_opening_width_200mm_4mm", "opening_width_200mm_4mm", "desc_opening_width_200mm_4mm"),

    /**
     * UNKNOWN's own name is unrecognized_point, so getByName returns UNKNOWN for that string
     * through the loop as well as through the fallback.
     */
    UNKNOWN("unrecognized_point", "unrecognized_point", "unrecognized_point", "unrecognized_point");

    /**
     * This is the key getByName matches against. It differs between all 26 constants even when
     * case is ignored, so a lookup can match at most one constant.
     */
    private final String mName;
    private final String mDescription;
    /**
     * Holds the name of a resource rather than display text; nothing in this enum resolves it.
     */
    private final String mNameResource;
    private final String mDescriptionResource;

    /**
     * Constructor with name, description and their resource names.
     *
     * @param name name of the enum type
     * @param description additional description of the enum type
     * @param nameResource resource name of the name
     * @param descriptionResource resource name of the description
     */
    InspectionPointType(final String name, final String description, final String nameResource, final String descriptionResource) {
        this.mName = name;
        this.mDescription = description;
        this.mNameResource = nameResource;
        this.mDescriptionResource = descriptionResource;
    }

    /**
     * Returns the name of the inspection point type.
     *
     * @return name of the inspection point type
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the description of the inspection point type.
     *
     * @return description of the inspection point type
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * The returned resource name may be shared with other constants, so it must not be used to
     * identify a point.
     */
    public String getNameResource() {
        return mNameResource;
    }

    /**
     * This may also be shared: DHF_TEST_400 and DHF_TEST_1400 both return desc_full_speed.
     */
    public String getDescriptionResource() {
        return mDescriptionResource;
    }

    /**
     * Returns the InspectionPointType defined by the name, ignoring case. Falls back to 'UNKNOWN'.
     *
     * @param name name of InspectionPointType to be found
     * @return InspectionPointType associated with the given name
     */
    public static InspectionPointType getByName(final String name) {
        // Linear scan in declaration order. values() returns a fresh array on every call, so each
        // lookup allocates a new copy of the constants.
        for (final InspectionPointType inspectionPointType : InspectionPointType.values()) {
            // equalsIgnoreCase returns false for null, so a null name matches nothing and yields
            // UNKNOWN. As an example, "LEADING_EDGE_MIDDLE" matches LEA_EDGE_MIDDLE.
            if (inspectionPointType.getName().equalsIgnoreCase(name)) {
                return inspectionPointType;
            }
        }
        // Unmatched names end here, so getByName never returns null.
        return UNKNOWN;
    }
}
