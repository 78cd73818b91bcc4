/*
 * Data holder for one COMPANY row: a nullable id, label, address and a logo kept as raw bytes,
 * which CompanyDao reads and writes. The ExecutingCompany constructor converts the settings domain
 * object into this row form, and its database id becomes the key. getLogo and setLogo hand out and
 * keep the array itself, so changing that array changes the entity.
 */
package de.syretro.pinchpilotapp.data.dao;

import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;

/**
 * Executing company that operators belong to, with its address and logo.
 */
public class Company {

    /** The executing company seeded on first start; it cannot be edited or deleted. */
    public static final Company DEFAULT_COMPANY = new Company(1L, "no_company_set", "", null);

    private Long id;
    private String label;
    private String address;
    private byte[] logo;

    public Company(Long id, String label, String address, byte[] logo) {
        this.id = id;
        this.label = label;
        this.address = address;
        this.logo = logo;
    }

    public Company() {
    }

    /**
     * The database id copied here decides which COMPANY row an update or delete of this entity
     * affects.
     */
    public Company(ExecutingCompany company) {
        this.id = company.getDatabaseId();
        this.label = company.getLabel();
        this.address = company.getAddress();
        this.logo = company.getLogo();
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

    public byte[] getLogo() {
        return this.logo;
    }

    public void setLogo(byte[] logo) {
        this.logo = logo;
    }
}
