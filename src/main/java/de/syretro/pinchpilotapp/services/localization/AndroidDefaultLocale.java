/*
 * Returns the device's primary locale from the resource configuration, reading the locale list on
 * API 24 and up and the older single locale field below that.
 */
package de.syretro.pinchpilotapp.services.localization;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class AndroidDefaultLocale {

  @SuppressWarnings("deprecation")
  private static Locale getSystemLocaleLegacy(Context context) {
    return context.getResources().getConfiguration().locale;
  }

  @TargetApi(Build.VERSION_CODES.N)
  private static Locale getSystemLocale(Context context) {
    return context.getResources().getConfiguration().getLocales().get(0);
  }

  public static Locale get(Context context) {
    // API 24 is Android N, the first level with getLocales.
    if (Build.VERSION.SDK_INT >= 24) {
      return getSystemLocale(context);
    } else {
      return getSystemLocaleLegacy(context);
    }
  }
}
