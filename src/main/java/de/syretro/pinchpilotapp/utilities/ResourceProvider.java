package de.syretro.pinchpilotapp.utilities;

import android.content.Context;

import de.syretro.pinchpilotapp.R;

import java.lang.reflect.Field;

/**
 * A provider of resources from the translation files.
 */
public class ResourceProvider {
    private Context mContext;

    public ResourceProvider(Context context) {
        mContext = context;
    }

    /* Get a string from the resource. */
    public String getString(String key) {
        int resourceId = getStringResourceId(key);
        return mContext.getString(resourceId);
    }

    /* Get the ID of the string resource. */
    public int getStringResourceId(String key) {
        return getId(key, R.string.class);
    }

    /* Search the resource for an ID. */
    public static int getId(String resourceName, Class<?> c) {
        try {
            // The key must match a field name of the R class exactly.
            Field idField = c.getDeclaredField(resourceName);
            // The field is static, so the object passed to getInt is ignored.
            return idField.getInt(idField);
        } catch (Exception e) {
            // Every lookup failure becomes an unchecked exception, so an unknown key ends the
            // caller unless caught.
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }
}
