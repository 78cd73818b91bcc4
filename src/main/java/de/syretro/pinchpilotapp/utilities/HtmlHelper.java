/*
 * Turns an HTML string into styled text, returning an empty SpannableString for null; from Android
 * N it passes FROM_HTML_MODE_LEGACY, which keeps the block spacing of the single-argument call
 * used on older versions.
 */
package de.syretro.pinchpilotapp.utilities;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

public class HtmlHelper {
    private static Spanned fromHtmlCurrentAPI(String content) {
        return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
    }

    private static Spanned fromHtmlLegacy(String content) {
        return Html.fromHtml(content);
    }

    public static Spanned fromHtml(String content) {
        if(content == null) {
            return new SpannableString("");
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return fromHtmlCurrentAPI(content);
        } else {
            return fromHtmlLegacy(content);
        }
    }
}
