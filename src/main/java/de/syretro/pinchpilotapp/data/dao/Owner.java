/*
 * Plain data holder for an owner row with an id, a label and an address; it has no session or
 * delete and update methods of its own and is stored through OwnerDao.
 */
package de.syretro.pinchpilotapp.data.dao;

import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;

/**
 * Entity mapped to table "OWNER".
 */
public class Owner {

    /** Owner row seeded on first start; stands for "no customer chosen". */
    public static final Owner DEFAULT_OWNER = new Owner(1L, "no_owner_set", "");

    private Long id;
    private String label;
    private String address;

    public Owner() {
    }

    public Owner(Long id, String label, String address) {
        this.id = id;
        this.label = label;
        this.address = address;
    }

    /**
     * Copies the Customer's database id, label and address, so a Customer whose database id is
     * null yields an Owner that gets a fresh autoincrement key when inserted.
     */
    public Owner(Customer customer) {
        this.id = customer.getDatabaseId();
        this.label = customer.getLabel();
        this.address = customer.getAddress();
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

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
