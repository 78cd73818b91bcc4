/*
 * Abstracts writing an export file by relative path, closing its stream, and sharing it as PPDX.
 */
package de.syretro.pinchpilotapp.services.file;

import java.io.IOException;
import java.io.OutputStream;

public interface FileSharer {
    OutputStream openFileStream(String filePath) throws IOException;
    void closeFileStream(OutputStream stream);
    void sharePPDXFile(String filePath);
}
