/*
 * Plain entity pairing a nullable Long id with a label, built either empty and filled through
 * setters or at once through the two-argument constructor.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity of table OBJECT_TYPE.
 */
public class ObjectType {

    private Long id;
    private String label;

    public ObjectType(Long id, String label) {
        this.id = id;
        this.label = label;
    }

    public ObjectType() {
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
