/*
 * A measurement location that, in its constructor, also works out which BIA600 spacers match its
 * pinch width, using the width-to-spacer mappings.
 */
package de.syretro.pinchpilotapp.device.domain.models.Assembly;

import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

public class SpacerMeasurementLocation extends MeasurementLocation {
  private final SpacerType mLeftSpacer, mRightSpacer;

  public SpacerMeasurementLocation(String LocationName, String
      Description, Long restID,
      TestPointType type,
      double widthOfPinch, boolean userChanged) {
    super(LocationName, Description, restID, type, widthOfPinch, userChanged);
    // The cast truncates, so 200.9 becomes 200, which gives left S-2 and right S-1. Any width that
    // does not equal one of the width constants gives Unknown on both sides.
    mLeftSpacer = BIA600DeviceAssembly.getLeftSpacerForWidth((int) widthOfPinch);
    mRightSpacer = BIA600DeviceAssembly.getRightSpacerForWidth((int) widthOfPinch);

  }

  public SpacerType getLeftSpacer() {
    return mLeftSpacer;
  }

  public SpacerType getRightSpacer() {
    return mRightSpacer;
  }
}
