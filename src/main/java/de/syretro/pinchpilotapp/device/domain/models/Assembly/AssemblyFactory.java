/*
 * Builds the assembly for a device type and resistance reading: a BIA600 gets the subclass that
 * decodes its spacers from the resistance, while every other type gets a plain assembly with empty
 * user info and a NaN opening width.
 */
package de.syretro.pinchpilotapp.device.domain.models.Assembly;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;

public class AssemblyFactory {

  public static DeviceAssembly getAssembly(int resistance, DTDeviceTypes deviceType) {
    switch (deviceType) {
      case BIA600:
        return new BIA600DeviceAssembly(resistance);
      default:
        return new DeviceAssembly(deviceType, resistance, "", Double.NaN);
    }
  }

  public static DeviceAssembly getDefaultAssembly() {
    return new DeviceAssembly(DTDeviceTypes.GENERIC, Double.NaN, "", Double.NaN);
  }

}
