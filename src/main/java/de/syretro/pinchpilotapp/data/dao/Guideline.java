/*
 * Plain data holder for one row of the GUIDELINE table, with a nullable id and label, an int
 * version and an active flag. GuidelineDao copies it to and from the database.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity mapped to table "GUIDELINE".
 */
public class Guideline {

    private Long id;
    private String label;
    private int version;
    /**
     * Held as a boolean here, but GuidelineDao stores it as 1 or 0 in an INTEGER column.
     */
    private boolean active;

    public Guideline() {
    }

    public Guideline(Long id, String label, int version, boolean active) {
        this.id = id;
        this.label = label;
        this.version = version;
        this.active = active;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean getActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
