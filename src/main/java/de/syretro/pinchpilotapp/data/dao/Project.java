/*
 * A holder for one PROJECT row that carries only a nullable key, which stays null until an insert
 * fills it.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity mapped to table "PROJECT".
 */
public class Project {

    private Long id;

    public Project() {
    }

    public Project(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
