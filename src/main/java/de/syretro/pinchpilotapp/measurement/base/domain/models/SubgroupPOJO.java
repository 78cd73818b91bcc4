/*
 * Mutable holder for one subgroup together with the group it belongs to, with database ID,
 * external ID, name and description for each. All fields start null and are filled through
 * setters. toString shows the subgroup name alone, or adds the group name in parentheses when that
 * is set.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

public class SubgroupPOJO {
    /**
     * The setters' parameters carry the same names as these fields, which is why they assign
     * through this.
     */
    private Long mDataBaseId;
    private String mName;
    private String mExternalId;
    private String mDescription;

    /**
     * Fields of the parent group, kept flat in this object rather than in a separate group object.
     */
    private Long mGroupDataBaseId;
    private String mGroupExternalId;
    private String mGroupName;
    private String mGroupDescription;

    public Long getDataBaseId() {
        return mDataBaseId;
    }

    public void setDataBaseId(Long mDataBaseId) {
        this.mDataBaseId = mDataBaseId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getExternalId() {
        return mExternalId;
    }

    public void setExternalId(String mExternalId) {
        this.mExternalId = mExternalId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public Long getGroupDataBaseId() {
        return mGroupDataBaseId;
    }

    public void setGroupDataBaseId(Long mGroupDataBaseId) {
        this.mGroupDataBaseId = mGroupDataBaseId;
    }

    public String getGroupExternalId() {
        return mGroupExternalId;
    }

    public void setGroupExternalId(String mGroupExternalId) {
        this.mGroupExternalId = mGroupExternalId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public String getGroupDescription() {
        return mGroupDescription;
    }

    public void setGroupDescription(String mGroupDescription) {
        this.mGroupDescription = mGroupDescription;
    }

    @Override
    public String toString() {
        // Example: name S with group name G gives "S (G)"; with no group name only "S".
        return mGroupName == null ? mName : (mName + " (" + mGroupName + ")");
    }
}
