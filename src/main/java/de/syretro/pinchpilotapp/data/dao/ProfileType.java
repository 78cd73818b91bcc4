/*
 * A plain holder for one PROFILE_TYPE row. It has a nullable Long key, which stays null until an
 * insert writes the generated id back, and a nullable text label, both reached through getters and
 * setters.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity of table PROFILE_TYPE.
 */
public class ProfileType {

    private Long id;
    private String label;

    public ProfileType(Long id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * The no-argument constructor leaves both fields null. The DAO can then fill them through the
     * setters.
     */
    public ProfileType() {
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
}
