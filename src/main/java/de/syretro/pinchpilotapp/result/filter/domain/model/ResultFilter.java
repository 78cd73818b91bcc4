/*
 * Base for the result filters: each one carries its type, supplies label values and reports
 * whether its settings are usable.
 */
package de.syretro.pinchpilotapp.result.filter.domain.model;

public abstract class ResultFilter {
    private final FilterType filterType;

    ResultFilter(FilterType filterType) {
        this.filterType = filterType;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public abstract Object[] getObjectsForLabelString();
    public abstract boolean isValid();
}
