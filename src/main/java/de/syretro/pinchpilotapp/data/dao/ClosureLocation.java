/*
 * Plain data holder for one CLOSURE_LOCATION row, a nullable database id and a text label, which
 * ClosureLocationDao fills through the constructor and reads through the getters.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity of table CLOSURE_LOCATION.
 */
public class ClosureLocation {

    private Long id;
    private String label;

    public ClosureLocation(Long id, String label) {
        this.id = id;
        this.label = label;
    }

    public ClosureLocation() {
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
