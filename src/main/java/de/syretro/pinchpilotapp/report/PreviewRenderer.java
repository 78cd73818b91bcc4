/*
 * Contract for rendering a file path into a bitmap, reporting the bitmap and a count, or failure.
 */
package de.syretro.pinchpilotapp.report;

import android.graphics.Bitmap;

public interface PreviewRenderer {
  void renderFile(String path, Callback callback);

  interface Callback {
    void onSuccess(Bitmap bitmap, int count);

    void onFailed();
  }
}
