package de.syretro.pinchpilotapp.report;

import java.io.File;

/** Prepares pdf files for sharing */
public interface ReportSharer {
  /**
   * Callback reports onSuccess or onFailed for sharing.
   */
  void sharePDF(File file);

  interface Callback {
    void onSuccess();

    void onFailed();
  }
}
