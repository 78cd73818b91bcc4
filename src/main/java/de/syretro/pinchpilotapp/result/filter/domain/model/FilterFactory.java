/*
 * Builds result filters from a filter type plus raw selected values, or supplies a default filter
 * for each type. getFilter checks the types and count of the values. It returns null instead of
 * throwing whenever they do not fit, or when the built filter reports itself invalid.
 */
package de.syretro.pinchpilotapp.result.filter.domain.model;

import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;

import org.threeten.bp.LocalDate;

public class FilterFactory {


    public static ResultFilter getFilter(FilterType filterType, Object[] selectedValues){

        // Null or empty input yields no filter, whatever the type.
        if (selectedValues == null || selectedValues.length <= 0){
            return null;
        }

        ResultFilter result;
        switch (filterType){
            case RESULT:
                // Only the first value is read; any extra values are ignored.
                if (selectedValues[0] instanceof MeasurementResultType){
                    result = new EvaluationResultFilter(filterType, (MeasurementResultType) selectedValues[0]);
                } else {
                    return null;
                }
                break;
            case Operator:
            case Door:
                if (selectedValues[0] instanceof String){
                    result = new StringFilter(filterType, (String) selectedValues[0]);
                } else {
                    return null;
                }
                break;
            case DateRange:
                // Needs exactly two LocalDate values, start then stop. A stop before the start
                // passes this check but fails isValid below, so the result is null.
                if (selectedValues.length == 2 && selectedValues[0] instanceof LocalDate && selectedValues[1] instanceof LocalDate){
                    result = new DateFilter((LocalDate) selectedValues[0], (LocalDate) selectedValues[1]);
                } else {
                    return null;
                }
                break;
            default:
                return null;
        }

        if (result.isValid()){
            return result;
        } else {
            return null;
        }
    }

    public static ResultFilter getStandardFilter(FilterType filterType){

        ResultFilter result;
        switch (filterType){
            case RESULT:
                result = EvaluationResultFilter.getStandardInstance(filterType);
                break;
            case Operator:
            case Door:
                // Door and Operator share the string filter, whose default is an empty string.
                result = StringFilter.getStandardInstance(filterType);
                break;
            case DateRange:
                result = DateFilter.getStandardInstance(filterType);
                break;
            default:
                return null;
        }
        return result;
    }
}
