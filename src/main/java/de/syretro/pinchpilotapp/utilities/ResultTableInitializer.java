/*
 * Fills the result table of the current activity with one row per single measurement plus an
 * optional mean row, and one column per parameter type found in the results. setTable collects
 * titles, results and column indices through addResultsForMeasurement, then shows, hides or adds
 * rows and cells so the grid fits, cloning the look of existing template cells, and finally calls
 * setTableTitles and fillTable to write headers and values. Row 0 holds parameter names and column
 * 0 holds row titles, so each data cell sits one row and one column past its indices.
 */
package de.syretro.pinchpilotapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.ForceMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeanMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * This class manages the corresponding result table of the directive guideline.
 */
public class ResultTableInitializer {
    /**
     * Initializes empty result table.
     * 
     * @param measurements A list of single measurements.
     * @param meanMeasurement A mean measurement.
     * @param context The context.
     * @param defaultTextView The default TextView.
     * @return The TableLayout with the initialized result table.
     */
    public static TableLayout setTable(List<SingleMeasurement> measurements, 
                              MeanMeasurement meanMeasurement,
                              Context context, 
                              TextView defaultTextView) {

        // Built together in one pass: row titles, every kept result, column headers, and the
        // zero-based column of each parameter type in first-seen order.
        List<String> measurementTitles = new ArrayList<>();
        ArrayList<MeasurementResult> measurementResults = new ArrayList<>();
        List<String> paramNames = new ArrayList<>();
        Map<ParameterType, Integer> paramTypes = new EnumMap<>(ParameterType.class);

        // The context must be an Activity whose layout holds this table; the existing table is
        // reshaped on every call rather than rebuilt.
        TableLayout table = ((Activity)context).findViewById(R.id.layout_result_table);

        for (int i=0; i<measurements.size(); i++) {
            // Titles are 1-based, so the third measurement is labelled 3.
            measurementTitles.add(NumberFormatter.formatToLocaleString(context, i+1, 1));
            addResultsForMeasurement(context, measurements.get(i), measurementResults, paramNames, paramTypes);
        }

        // The mean row, when present, is always the last title, which is where fillTable sends
        // results with a negative index.
        if (meanMeasurement != null) {
            measurementTitles.add(context.getString(R.string.mean_title_short));
            addResultsForMeasurement(context, meanMeasurement, measurementResults, paramNames, paramTypes);
        }

        // make all rows visible
        for (int i=0; i<table.getChildCount(); i++) {
            // Resetting visibility first undoes rows hidden by an earlier call that had fewer
            // measurements.
            table.getChildAt(i).setVisibility(View.VISIBLE);
        }

        // hide surplus rows, or add rows for the new values if the table is too small
        if (measurementTitles.size()+1 <= table.getChildCount()) {
            // Example: a table with 6 rows and 3 titles (two measurements and a mean) keeps rows 0
            // to 3 and hides rows 4 and 5.
            for (int i = measurementTitles.size()+1; i<table.getChildCount(); i++) {
                table.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            while (table.getChildCount() < measurementTitles.size()+1) {
                table.addView(new TableRow(context));
            }
        }

        // template views for new cells:
        TextView textViewParamName = ((TextView)((TableRow)table.getChildAt(0)).getChildAt(1));
        // These cells serve only as style templates, so the layout must already provide two rows
        // with at least two cells each.
        TextView textViewMeasureIndex = ((TextView)((TableRow)table.getChildAt(1)).getChildAt(0));
        TextView textViewMeasureValue = ((TextView)((TableRow)table.getChildAt(1)).getChildAt(1));

        // With no titles or no parameter columns the whole table is hidden and its cells are left
        // as they were.
        if (measurementTitles.size() > 0 && paramNames.size() > 0) {
            for (int i = 0; i <= measurementTitles.size(); i++) {
                TableRow row = (TableRow) table.getChildAt(i);
                // A row wider than needed keeps its first paramNames.size()+1 cells visible and
                // hides the rest; otherwise cells are appended until it is wide enough.
                if (paramNames.size() + 1 < row.getChildCount()) {
                    for (int j = 0; j <= paramNames.size(); j++) {
                        row.getChildAt(j).setVisibility(View.VISIBLE);
                    }
                    for (int j = paramNames.size() + 1; j < row.getChildCount(); j++) {
                        row.getChildAt(j).setVisibility(View.GONE);
                    }
                } else {
                    while (row.getChildCount() < paramNames.size() + 1){
                        if (row.getChildCount() == 0) {
                            // set default index number
                            row.addView(getNewTextView(textViewMeasureIndex,
                                    measurementTitles.get(i - 1), context));
                        } else {
                            // Later cells in header row 0 get the parameter name of their column;
                            // in data rows they get a placeholder that fillTable overwrites when a
                            // result exists.
                            if (i == 0) {
                                // set default title for param name
                                row.addView(getNewTextView(textViewParamName,
                                        paramNames.get(row.getChildCount() - 1), context));
                            } else   {
                                // set default value
                                row.addView(getNewTextView(textViewMeasureValue,
                                        context.getString(R.string.no_info), context));
                            }
                        }
                    }
                    for (int j = 0; j < row.getChildCount(); j++) {
                        row.getChildAt(j).setVisibility(View.VISIBLE);
                    }
                }
            }

            // write columns and rows appropriate to the table size with parameter titles and values
            setTableTitles(measurementTitles, paramNames, table);
            // fillTable writes only cells that have a matching result; the others are left
            // untouched.
            fillTable(measurementResults, (Map<ParameterType,Integer>)paramTypes, table, context, defaultTextView);

            table.setVisibility(View.VISIBLE);
        } else {
            table.setVisibility(View.GONE);
        }
        return table;
    }

    private static void addResultsForMeasurement(Context context,
                                                 ForceMeasurement forceMeasurement,
                                                 List<MeasurementResult> measurementResults,
                                                 List<String> paramNames,
                                                 Map<ParameterType, Integer> paramTypes) {
        // Results with an Unknown parameter are dropped; each new parameter type gets the next
        // column, so types A then B become columns 0 and 1, and later repeats of A or B reuse
        // them.
        for (MeasurementResult result :forceMeasurement.getResults()) {
            if (result.getType().getParam() != ParameterType.Unknown) {
                measurementResults.add(result);
                if (!paramTypes.containsKey(result.getType().getParam())) {
                    paramTypes.put(result.getType().getParam(), paramTypes.size());
                    paramNames.add(ParameterType.getUnitForView(result.getType().getParam(), context));
                }
            }
        }
    }

    /**
     * Header text starts at column 1 and titles at row 1, matching the offsets fillTable uses.
     */
    private static void setTableTitles(List<String> measureTitles,
                                List<String> paramNames,
                                TableLayout measureTable) {
        TableRow columnsRow = (TableRow)measureTable.getChildAt(0);

        // set the first row (parameter titles)
        for (int i = 1; i <= paramNames.size(); i++) {
            // Parameter names are parsed as HTML through HtmlHelper; a null name blanks its cell.
            if (paramNames.get(i-1)!= null) {
                ((TextView)columnsRow.getChildAt(i)).setText(HtmlHelper.fromHtml(paramNames.get(i-1)));
            } else {
                ((TextView)columnsRow.getChildAt(i)).setText("");
            }
        }

        // set the first column (measurement count and mean value)
        for (int j = 1; j <= measureTitles.size(); j++) {
            TableRow rowsRow= ((TableRow)measureTable.getChildAt(j));
            ((TextView)rowsRow.getChildAt(0)).setText(measureTitles.get(j-1));
        }
    }

    private static void fillTable(List<MeasurementResult> measurementResults,
                           Map<ParameterType,Integer> paramTypes,
                           TableLayout resultsTable,
                           Context context,
                           TextView defaultTextView) {
        // Each result is placed by its own measurement index, not by its position in the list.
        for (MeasurementResult result : measurementResults) {
            if (paramTypes.containsKey(result.getType().getParam())) {
                TableRow row;
                // Measurement index k goes to row k + 1 below the header. A negative index goes to
                // the last visible row. A null row, from an index past the table, skips the result.
                if (result.getMeasurementIndex() >= 0) {
                    row = ((TableRow)resultsTable.getChildAt(result.getMeasurementIndex()+1));
                } else {
                    int last = resultsTable.getChildCount() - 1;
                    // Walking back skips rows hidden by setTable: with rows 0 to 3 visible and
                    // rows 4 and 5 gone, the result lands in row 3.
                    while (last > 0 && resultsTable.getChildAt(last).getVisibility() == View.GONE) {
                        last--;
                    }
                    row = ((TableRow)resultsTable.getChildAt(last));
                }

                if (row != null) {
                    // The column is the parameter's index plus one for the title column; the value
                    // is shown with two fraction digits in the device locale.
                    TextView textCell = ((TextView) row.getChildAt(paramTypes.get(result.getType().getParam())+1));
                    textCell.setText(NumberFormatter.formatToLocaleString(context, result.getValue(), 2));

                    // Both branches set the color because cells are reused between calls; failed
                    // values use failedColor, passed ones take defaultTextView's colors.
                    if (!result.isPassed()) {
                        textCell.setTextColor(ContextCompat.getColor(context, R.color.failedColor));
                    } else {
                        textCell.setTextColor(defaultTextView.getTextColors());
                    }
                }
            }
        }
    }

    /**
     * Copies layout params, padding, typeface, colors, background, alignment and gravity so added
     * cells match the template; getTextSize returns pixels, hence COMPLEX_UNIT_PX.
     */
    private static TextView getNewTextView(TextView currentView, String text, Context context) {
        TextView newView = new TextView(context);
        newView.setLayoutParams(currentView.getLayoutParams());
        newView.setPadding(currentView.getPaddingLeft(), currentView.getPaddingTop(), currentView.getPaddingRight(), currentView.getPaddingBottom());
        newView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentView.getTextSize());
        newView.setTypeface(currentView.getTypeface());
        newView.setTextColor(currentView.getTextColors());
        newView.setBackground(currentView.getBackground());
        newView.setTextAlignment(currentView.getTextAlignment());
        newView.setGravity(currentView.getGravity());
        newView.setText(text);

        return newView;
    }
}
