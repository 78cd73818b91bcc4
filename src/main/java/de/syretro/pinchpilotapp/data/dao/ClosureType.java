/*
 * Data holder for one CLOSURE_TYPE row: a nullable id plus label, description, factory number and
 * producer texts, which ClosureTypeDao reads and writes. The UnitUnderTestType constructor turns
 * the domain object into a row by mapping its database id to id, type name to label and
 * manufacturer to producer.
 */
package de.syretro.pinchpilotapp.data.dao;

import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;

/**
 * Entity mapped to table "CLOSURE_TYPE".
 */
public class ClosureType {

    /** Closure type row seeded on first start; stands for "no type chosen". */
    public static final ClosureType DEFAULT_TYPE = new ClosureType(1L, "no_type_set", "", "", "");

    private Long id;
    private String label;
    private String description;
    private String factoryNumber;
    private String producer;

    public ClosureType() {
    }

    public ClosureType(Long id, String label, String description, String factoryNumber, String producer) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.factoryNumber = factoryNumber;
        this.producer = producer;
    }

    /**
     * The copied id decides which CLOSURE_TYPE row this entity stands for when it is updated or
     * deleted, so the domain object's database id must be the key of the row it came from.
     */
    public ClosureType(UnitUnderTestType type) {
        this.id = type.getDatabaseId();
        this.label = type.getTypeName();
        this.description = type.getDescription();
        this.factoryNumber = type.getFactoryNumber();
        this.producer = type.getManufacturer();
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

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFactoryNumber() {
        return this.factoryNumber;
    }

    public void setFactoryNumber(String factoryNumber) {
        this.factoryNumber = factoryNumber;
    }

    public String getProducer() {
        return this.producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

}
