/*
 * Kinds of result filter; FilterFactory builds one filter class for each kind.
 */
package de.syretro.pinchpilotapp.result.filter.domain.model;

public enum FilterType {
    DateRange,
    Door,
    Operator,
    RESULT
}
