/*
 * Holds one SENSOR row. The key is a nullable Long. Type, serial number and calibration date are
 * primitives, so they default to 0 and can never be null. Preload, stiffness and the BLE address
 * are nullable objects, left null when unknown. SensorDao fills the fields through the full
 * constructor or the setters, and binds them back in the same order.
 */
package de.syretro.pinchpilotapp.data.dao;

/**
 * Sensor of a gauge, one row per serial number holding its latest calibration.
 */
public class Sensor {

    private Long id;
    /**
     * A primitive int with no null state. A Sensor made by the no-argument constructor has type 0,
     * and SensorDao always binds this value.
     */
    private int type;
    private long serialNumber;
    /**
     * Stored as a plain long in a NOT NULL column. No unit or conversion is applied by the code
     * here.
     */
    private long calibrationDate;
    /**
     * A Float, so null can mean the value is absent. SensorDao stores it as REAL only when it is
     * not null.
     */
    private Float preload;
    private String bleAddress;
    private Float stiffness;

    public Sensor(Long id, int type, long serialNumber, long calibrationDate, Float preload,
            String bleAddress, Float stiffness) {
        this.id = id;
        this.type = type;
        this.serialNumber = serialNumber;
        this.calibrationDate = calibrationDate;
        this.preload = preload;
        this.bleAddress = bleAddress;
        this.stiffness = stiffness;
    }

    public Sensor() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public long getCalibrationDate() {
        return this.calibrationDate;
    }

    public void setCalibrationDate(long calibrationDate) {
        this.calibrationDate = calibrationDate;
    }

    public Float getPreload() {
        return this.preload;
    }

    public void setPreload(Float preload) {
        this.preload = preload;
    }

    public String getBleAddress() {
        return this.bleAddress;
    }

    public void setBleAddress(String bleAddress) {
        this.bleAddress = bleAddress;
    }

    public Float getStiffness() {
        return this.stiffness;
    }

    public void setStiffness(Float stiffness) {
        this.stiffness = stiffness;
    }
}
