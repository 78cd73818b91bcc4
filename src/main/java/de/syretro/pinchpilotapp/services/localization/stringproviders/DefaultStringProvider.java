/*
 * Lets an item turn a string id into text for a context.
 */
package de.syretro.pinchpilotapp.services.localization.stringproviders;

import android.content.Context;

public interface DefaultStringProvider {
  String getLocalizedString(String stringId, Context context);
}
