/*
 * Entity holding only a database key, stored through PassDao in the PASS table.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity mapped to table "PASS".
 */
public class Pass {

    private Long id;

    public Pass() {
    }

    public Pass(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
