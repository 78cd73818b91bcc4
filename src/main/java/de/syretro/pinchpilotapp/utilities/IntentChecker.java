package de.syretro.pinchpilotapp.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Tool class to check the existence of certain intent types.
 */
public class IntentChecker {

    /**
     * Checks if an intent is available on this device.
     * @param context a valid context
     * @param action action string for the intent
     * @param mimeType mime type for the intent
     * @return true if the intent is found
     */
    public static boolean isIntentAvailable(Context context, String action, String mimeType) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);

        // With a null mimeType no type is set and only the action is matched.
        if (mimeType != null) {
            intent.setType(mimeType);
        }
        // MATCH_DEFAULT_ONLY limits the result to activities accepting CATEGORY_DEFAULT, which an
        // implicit startActivity can reach. On Android 11 and higher, only packages visible to
        // this app are listed.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
