/*
 * A plain holder for one RULE_TYPE row. It has a nullable Long key, which stays null until an
 * insert assigns one, and a nullable text label, both reached through getters and setters.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity mapped to table "RULE_TYPE".
 */
public class RuleType {

    private Long id;
    private String label;

    /**
     * Leaves both fields null so that readEntity or an insert can fill them through the setters.
     */
    public RuleType() {
    }

    public RuleType(Long id, String label) {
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
