/*
 * Plain data holder for one MEAS_OBJECT row, a nullable id and a label, read and written by
 * MeasObjectDao.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity of table MEAS_OBJECT.
 */
public class MeasObject {

    private Long id;
    private String label;

    public MeasObject(Long id, String label) {
        this.id = id;
        this.label = label;
    }

    public MeasObject() {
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
