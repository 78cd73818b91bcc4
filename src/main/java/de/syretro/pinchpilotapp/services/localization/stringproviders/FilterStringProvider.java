/*
 * Builds the user-facing texts for result filters from Android string resources: a label for a
 * filter, and a name, dialog title and dialog hint for each filter type. Instance methods keep a
 * context and forward to static versions that take the context explicitly. How a label is built
 * depends on the filter type. A result filter maps its MeasurementResultType to passed, failed or
 * no result. A date range prints two short localized dates. Other types fill a type-specific
 * format string with the filter's label objects.
 */
package de.syretro.pinchpilotapp.services.localization.stringproviders;

import android.content.Context;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class FilterStringProvider {

  private Context mContext;

  public FilterStringProvider(Context context) {
    mContext = context;
  }

  public String getLabel(ResultFilter filter) {
    return getLabel(mContext, filter);
  }

  public String getDialogTitleString(FilterType filterType) {
    return getDialogTitleString(mContext, filterType);
  }

  public String getDialogHintString(FilterType filterType) {
    return getDialogHintString(mContext, filterType);
  }

  public String getName(FilterType filterType) {
    return getName(mContext, filterType);
  }

  public static String getLabel(Context context, ResultFilter filter) {
    switch (filter.getFilterType()) {
      case RESULT:
        // The first label object must be a MeasurementResultType, otherwise the cast throws
        // ClassCastException.
        return getMeasurementResultLocalized(context,
            (MeasurementResultType) (filter.getObjectsForLabelString())[0]);
      case DateRange:
        // A date range expects LocalDate objects, with the start at index 0 and the end at index
        // 1.
        LocalDate startDate = (LocalDate) (filter.getObjectsForLabelString())[0];
        LocalDate endDate = (LocalDate) (filter.getObjectsForLabelString())[1];

        // The dates become start-of-day times in the device zone only so they can be formatted;
        // the SHORT localized style follows the default locale, not the report locale.
        ZonedDateTime start = startDate.atStartOfDay(ZoneId.systemDefault());
        ZonedDateTime end = endDate.atStartOfDay(ZoneId.systemDefault());
        return String.format("%1$s  - %2$s ",
            start.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)),
            end.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
      default:
        // The label objects array is passed as the varargs, so each element fills one placeholder
        // in order; with the fallback "%s" only the first element is printed.
        return String.format(getFormatString(context, filter.getFilterType()),
            filter.getObjectsForLabelString());
    }
  }

  private static String getFormatString(Context context, FilterType filterType) {
    switch (filterType) {
      case Operator:
        return context.getString(R.string.filter_operator_label);
      case Door:
        return context.getString(R.string.filter_object_label);
      default:
        // Types without their own format print their first label object as is.
        return "%s";
    }
  }

  public static String getDialogTitleString(Context context, FilterType filterType) {

    // Preset to the object noun; each case that breaks overwrites it and shares the final format
    // call.
    int id = R.string.filter_object;
    switch (filterType) {
      case RESULT:
        id = R.string.filter_passed_title;
        break;
      case DateRange:
        // DateRange uses the same object noun as Door, but returns early.
        return String.format(context.getString(R.string.filter_string_title),
            context.getString(R.string.filter_object));
      case Operator:
        id = R.string.filter_operator;
        break;
      case Door:
        id = R.string.filter_object;
        break;
      default:
        // Types without a dialog title get the nothing_to_write text unformatted.
        return context.getString(R.string.nothing_to_write);
    }

    return String.format(context.getString(R.string.filter_string_title), context.getString(id));
  }

  public static String getDialogHintString(Context context, FilterType filterType) {

    switch (filterType) {
      case DateRange:
        return context.getString(R.string.add_date_hint);
      case Operator:
        return String.format(context.getString(R.string.filter_string_hint),
            context.getString(R.string.filter_operator));
      case Door:
        return String.format(context.getString(R.string.filter_string_hint),
            context.getString(R.string.filter_object));
      default:
        // RESULT has no hint case and also ends here.
        return context.getString(R.string.nothing_to_write);
    }
  }

  public static String getName(Context context, FilterType filterType) {
    switch (filterType) {
      case RESULT:
        return context.getString(R.string.filter_passed_name);
      case DateRange:
        return context.getString(R.string.filter_choose_date_name);
      case Operator:
        return context.getString(R.string.filter_operator_name);
      case Door:
        return context.getString(R.string.filter_door_name);
      default:
        return context.getString(R.string.nothing_to_write);
    }
  }

  public static String getMeasurementResultLocalized(Context context,
      MeasurementResultType resultType) {
    // Any result other than OK or NOT_OK is shown as no result.
    switch (resultType) {
      case OK:
        return context.getString(R.string.passed);
      case NOT_OK:
        return context.getString(R.string.failed);
      default:
        return context.getString(R.string.no_result);
    }
  }
}
