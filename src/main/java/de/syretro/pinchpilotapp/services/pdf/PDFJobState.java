/*
 * States a PDF job moves through; NotAvailable means no job is known.
 */
package de.syretro.pinchpilotapp.services.pdf;

public enum PDFJobState {
  NotAvailable, Queued, Started, Cancelled, Failed, Finished
}
