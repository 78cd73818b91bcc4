/*
 * Contract for starting a PDF report for a measurement from its sequence and signature path, and
 * for reading that job's state.
 */
package de.syretro.pinchpilotapp.report;

import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.services.pdf.PDFJobState;

public interface ReportCreator {
  boolean startPDFCreation(long measurementId, StoredSequence sequence, String signaturePath);

  PDFJobState getPDFJobActive(long measurementId);
}
