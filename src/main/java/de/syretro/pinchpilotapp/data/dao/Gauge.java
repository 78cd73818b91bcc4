/*
 * Plain data holder for one row of the GAUGE table, with a nullable id plus device type, serial
 * number, fabrication date and software version. GaugeDao reads and writes it through its
 * constructors and accessors.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Entity mapped to table "GAUGE".
 */
public class Gauge {

    /**
     * Boxed so that null can mean the row has no key yet. GaugeDao then leaves the _id parameter
     * unbound, and after an insert it stores the new row id here.
     */
    private Long id;
    private long deviceType;
    private long serialNumber;
    private long fabricationDate;
    private String softwareVersion;

    public Gauge() {
    }

    public Gauge(Long id, long deviceType, long serialNumber, long fabricationDate, String softwareVersion) {
        this.id = id;
        this.deviceType = deviceType;
        this.serialNumber = serialNumber;
        this.fabricationDate = fabricationDate;
        this.softwareVersion = softwareVersion;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(long deviceType) {
        this.deviceType = deviceType;
    }

    public long getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public long getFabricationDate() {
        return this.fabricationDate;
    }

    public void setFabricationDate(long fabricationDate) {
        this.fabricationDate = fabricationDate;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

}
