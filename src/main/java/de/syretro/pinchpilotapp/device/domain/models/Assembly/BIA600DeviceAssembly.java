/*
 * Turns a BIA600 resistance reading into the left and right spacers fitted, a user info label and
 * the compressed opening width. The constructor first fills a static lookup table that all
 * instances share. It then snaps the reading to the nearest thousand and looks that key up,
 * falling back to Unknown spacers when there is no entry. The static width-to-spacer methods map
 * in the other direction, from a stored width back to spacers, for callers outside this class.
 */
package de.syretro.pinchpilotapp.device.domain.models.Assembly;

import android.util.SparseArray;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;

class BIA600DeviceAssembly extends DeviceAssembly {

  /**
   * A reading equal to this value skips the table and is treated as no spacers fitted, with the
   * no-spacer width.
   */
  private static final int OPEN_RESISTANCE = 65535;
  private final SpacerType mLeftSpacer, mRightSpacer;

  BIA600DeviceAssembly(int resistance) {
    super(DTDeviceTypes.BIA600, resistance, "", Double.NaN);
    // The table is static, so only the first instance fills it and later instances reuse the same
    // entries.
    if (mLookUpResToSpacer == null) {
      mLookUpResToSpacer = new SparseArray<>();
      mLookUpResToSpacer.put(15_000,
          new SpacerPair(SpacerType.BIA600_NONE, SpacerType.BIA600_NONE, COMPRESSED_WIDTH_NONE));
      mLookUpResToSpacer.put(14_000, new SpacerPair(SpacerType.BIA600_NONE, SpacerType
          .BIA600_RIGHT_S1, COMPRESSED_WIDTH_S1));
      // These combinations (S-2 alone, S-3 alone, S-4 alone, S-4 with S-1) map to an opening width
      // of 0 rather than NaN.
      mLookUpResToSpacer.put(11_000, new SpacerPair(SpacerType.BIA600_LEFT_S2,
          SpacerType.BIA600_NONE, 0));
      mLookUpResToSpacer.put(13_000, new SpacerPair(SpacerType.BIA600_NONE, SpacerType
          .BIA600_RIGHT_S3, 0));
      mLookUpResToSpacer.put(7_000, new SpacerPair(SpacerType.BIA600_LEFT_S4, SpacerType
          .BIA600_NONE, 0));
      mLookUpResToSpacer.put(6_000, new SpacerPair(SpacerType.BIA600_LEFT_S4, SpacerType
          .BIA600_RIGHT_S1, 0));
      mLookUpResToSpacer.put(5_000, new SpacerPair(SpacerType.BIA600_LEFT_S4, SpacerType
          .BIA600_RIGHT_S3, COMPRESSED_WIDTH_S3_S4));
      mLookUpResToSpacer.put(9_000, new SpacerPair(SpacerType.BIA600_LEFT_S2, SpacerType
          .BIA600_RIGHT_S3, COMPRESSED_WIDTH_S2_S3));
      mLookUpResToSpacer.put(10_000, new SpacerPair(SpacerType.BIA600_LEFT_S2, SpacerType
          .BIA600_RIGHT_S1, COMPRESSED_WIDTH_S1_S2));
    }

    // On this path mUserInfo keeps the empty string passed to super, so the open reading shows no
    // label.
    if (resistance == OPEN_RESISTANCE) {
      mLeftSpacer = SpacerType.BIA600_NONE;
      mRightSpacer = SpacerType.BIA600_NONE;
      mOpeningWidth = (double) COMPRESSED_WIDTH_NONE;
    } else {
      SpacerPair spacers = getSpacerForResistance(resistance);
      if (spacers != null) {
        mLeftSpacer = spacers.spacerLeft;
        mRightSpacer = spacers.spacerRight;
        mUserInfo = getUserInfoForSpacers(mLeftSpacer, mRightSpacer);
        mOpeningWidth = spacers.compressedWidth;
      } else {
        mLeftSpacer = SpacerType.BIA600_Unknown;
        mRightSpacer = SpacerType.BIA600_Unknown;
      }
    }


  }

  /**
   * Width 100 means only the right S-1 is fitted, so the left side is none. Width 0 and any other
   * unlisted value fall to Unknown.
   */
  static SpacerType getLeftSpacerForWidth(int compressedWidth) {
    switch (compressedWidth) {
      case COMPRESSED_WIDTH_S1:
      case COMPRESSED_WIDTH_NONE:
        return SpacerType.BIA600_NONE;
      case COMPRESSED_WIDTH_S1_S2:
      case COMPRESSED_WIDTH_S2_S3:
        return SpacerType.BIA600_LEFT_S2;
      case COMPRESSED_WIDTH_S3_S4:
        return SpacerType.BIA600_LEFT_S4;
      default:
        return SpacerType.BIA600_Unknown;
    }
  }

  /**
   * Mirrors the left mapping. For example, width 300 gives the right S-3 here and the left S-2
   * above.
   */
  static SpacerType getRightSpacerForWidth(int compressedWidth) {
    switch (compressedWidth) {
      case COMPRESSED_WIDTH_S1:
      case COMPRESSED_WIDTH_S1_S2:
        return SpacerType.BIA600_RIGHT_S1;
      case COMPRESSED_WIDTH_S2_S3:
      case COMPRESSED_WIDTH_S3_S4:
        return SpacerType.BIA600_RIGHT_S3;
      case COMPRESSED_WIDTH_NONE:
        return SpacerType.BIA600_NONE;
      default:
        return SpacerType.BIA600_Unknown;
    }
  }

  private static SparseArray<SpacerPair> mLookUpResToSpacer;

  /**
   * Stores the width as a double, so it can be assigned straight to the inherited Double
   * mOpeningWidth.
   */
  private class SpacerPair {
    final SpacerType spacerLeft;
    final SpacerType spacerRight;
    final double compressedWidth;

    SpacerPair(SpacerType spacerLeft, SpacerType spacerRight, int compressedWidth) {
      this.spacerLeft = spacerLeft;
      this.spacerRight = spacerRight;
      this.compressedWidth = compressedWidth;
    }
  }

  /**
   * Only readings strictly between 500 and 15,500 are rounded. For example, 13,400 becomes
   * round(13.4)*1000 = 13,000 and 15,499 becomes 15,000. Anything outside that range returns 0,
   * which has no table entry, so the lookup gives null.
   */
  private int getConcreteResistanceValue(int resistance) {
    int errorRange = 500;
    if (resistance < (errorRange * 31) && resistance > errorRange) {
      return (int) (Math.round(resistance / 1000.0) * 1000L);
    }
    return 0;
  }

  /**
   * Joins the labels with a comma only when both sides are fitted. Left S-4 and right S-3 give
   * "S-4, S-3", and left none with right S-1 gives "S-1". Because NONE has an empty label, a lone
   * left spacer yields just its own name.
   */
  private static String getUserInfoForSpacers(SpacerType spacerLeft, SpacerType spacerRight) {
    StringBuilder sb = new StringBuilder();
    if (spacerLeft != SpacerType.BIA600_NONE) {
      sb.append(spacerLeft.getName());
      if (spacerRight != SpacerType.BIA600_NONE) {
        sb.append(", ");
      }
    }
    sb.append(spacerRight.getName());
    return sb.toString();
  }

  private SpacerPair getSpacerForResistance(int resistance) {
    return mLookUpResToSpacer.get(getConcreteResistanceValue(resistance));
  }

  /**
   * These widths must stay distinct, because the width switches above use them as case labels.
   */
  private static final int COMPRESSED_WIDTH_S1 = 100;
  private static final int COMPRESSED_WIDTH_S2_S3 = 300;
  private static final int COMPRESSED_WIDTH_S1_S2 = 200;
  private static final int COMPRESSED_WIDTH_S3_S4 = 500;
  private static final int COMPRESSED_WIDTH_NONE = 50;

}
