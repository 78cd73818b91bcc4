/*
 * Lists known device models, each with a display name, the numeric sensor group found in the
 * device config, and a force range. getDeviceTypeString maps a group number to its display name.
 */
package de.syretro.pinchpilotapp.device.domain.models;

public enum DTDeviceTypes {
    /**
     * Group 0, and also the fallback name for any unknown group.
     */
    GENERIC("DT_DEVICE", 0, 400, 0),
    BIA1("BIA-1 BT", 523, 310,25),
    BIA600("BIA-600 BT",526, 700, 0),
    FM100("FM 100 BT", 514, 2000, 0),
    FM200("FM-200 BT", 534, 200, 0),
    FM205("FM-205 BT", 535, 300, 0),
    FM300("FM-300 BT", 533, 750, 0),
    FMPP_1000("FMPP-1000", 525, 1000, -1000);


    /**
     * The display name, distinct from the constant's Enum.name().
     */
    private final String name;
    private final int sensorGroup;
    private final int maxForce;
    private final int minForce;

    DTDeviceTypes(String name, int sensorGroup, int maxForce, int minForce) {
        this.name = name;
        this.sensorGroup = sensorGroup;
        this.maxForce = maxForce;
        this.minForce = minForce;
    }

    public String getName() {
        return name;
    }

    public int getGroup() {
        return this.sensorGroup;
    }

    public int getMaxForce() {
        return this.maxForce;
    }

    public int getMinForce() {
        return this.minForce;
    }

    /**
     * Searches the values in declaration order and returns the first match; an unknown group such
     * as 999 yields GENERIC's name.
     */
    public static String getDeviceTypeString(int group) {

        for(DTDeviceTypes type : DTDeviceTypes.values()){
            if(type.getGroup() == group){
                return type.getName();
            }
        }
        return GENERIC.getName(); // fallback
    }
}
