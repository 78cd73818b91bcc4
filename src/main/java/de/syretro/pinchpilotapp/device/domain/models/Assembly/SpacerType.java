/*
 * The BIA600 spacer kinds, each with a display label and a length. NONE and Unknown have empty
 * labels and NaN length, so they add no text when labels are joined.
 */
package de.syretro.pinchpilotapp.device.domain.models.Assembly;

public enum SpacerType {

  BIA600_RIGHT_S1("S-1", 40),

  BIA600_LEFT_S2("S-2", 100),

  BIA600_RIGHT_S3("S-3", 150),

  BIA600_LEFT_S4("S-4", 270),

  BIA600_NONE("", Double.NaN),

  BIA600_Unknown("", Double.NaN);

  public String getName() {
    return name;
  }

  private final String name;
  private final double length;

  SpacerType(String name, double length) {
    this.name = name;
    this.length = length;
  }
}
