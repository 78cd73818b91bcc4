/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package de.syretro.pinchpilotapp.report.domain;

public class ReportUpdatedEvent {}
