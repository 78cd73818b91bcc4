/*
 * Holds a device type, its raw resistance and two derived values, the user info text and the
 * opening width. Those two fields are package-visible so that a subclass can overwrite them after
 * calling super.
 */
package de.syretro.pinchpilotapp.device.domain.models.Assembly;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;

public class DeviceAssembly {
  private final DTDeviceTypes mType;
  private final double mResistanceValue;
  String mUserInfo;
  Double mOpeningWidth;

  DeviceAssembly(DTDeviceTypes type, double resistanceValue, String userInfo, Double openingWidth) {
    mType = type;
    mResistanceValue = resistanceValue;
    mUserInfo = userInfo;
    mOpeningWidth = openingWidth;
  }

  public String getUserInfo() {
    return mUserInfo;
  }

  /**
   * Unboxes the stored Double. It is NaN when no width could be derived.
   */
  public double getOpeningWidth() {
    return mOpeningWidth;
  }
}
