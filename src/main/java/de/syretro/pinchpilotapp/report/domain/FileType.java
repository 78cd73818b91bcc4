/*
 * Lists two attachment file types, each tied to the fixed string getDatabaseName returns.
 */
package de.syretro.pinchpilotapp.report.domain;

public enum FileType {

    Pdf_Report("PDF_REPORT"), JPG_Image("JPG_IMG");

    private String mDatabaseName;

    FileType(String databaseName) {
        this.mDatabaseName = databaseName;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }
}
