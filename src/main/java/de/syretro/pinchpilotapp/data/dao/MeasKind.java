/*
 * Plain data holder for one MEAS_KIND row, a nullable id and a label, filled and read by
 * MeasKindDao.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity mapped to table "MEAS_KIND".
 */
public class MeasKind {

    private Long id;
    private String label;

    public MeasKind() {
    }

    public MeasKind(Long id, String label) {
        this.id = id;
        this.label = label;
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
