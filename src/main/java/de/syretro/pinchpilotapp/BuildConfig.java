package de.syretro.pinchpilotapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "de.syretro.forcemeter";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "generalFlavor";

  public static final int VERSION_CODE = 311;

  public static final String VERSION_NAME = "1.2.4";

  public static final boolean EXTERNAL_DATABASE = false;

  public static final boolean NO_BLUETOOTH = true;
}
