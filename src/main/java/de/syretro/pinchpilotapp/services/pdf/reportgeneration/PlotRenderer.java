package de.syretro.pinchpilotapp.services.pdf.reportgeneration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.report.domain.model.ReportSinglePoint;
import de.syretro.pinchpilotapp.services.localization.AndroidDefaultLocale;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.VerticalTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * This class renders the views which show the plots for the PDF report.
 * The single plots need to be measured and laid out to a defined width and height,
 * which will not change anymore.
 *
 */
public class PlotRenderer {

    private static final String TAG = "PlotRenderer";

    /**
     * Plot size in dp. The constructor turns it into pixels with the display density, so every
     * rendered plot has the same physical size whatever the screen.
     */
    static final int RENDER_PLOT_WIDTH_DP = 595;
    static final int RENDER_PLOT_HEIGHT_DP = 410;

    // is set in the constructor by looking up the real density information
    private int mPlotWidth;
    private int mPlotHeight;

    private LayoutInflater mInflater;
    private Context mContext;

    private static final int CHART_LABEL_TEXT_SIZE = 12;
    private static final int PLOT_TEXTSIZE_AXIS = 8;


    public PlotRenderer(Context context, Locale locale) {
        // Strings are looked up through mContext, so they follow the report locale. The inflater
        // is built from the passed context, so the layout itself is inflated with the app's
        // configuration.
        mContext = getReportContext(context, locale);
        mInflater = LayoutInflater.from(context);

        DisplayMetrics metrics = new DisplayMetrics();
        // Without a window service the density falls back to 1.0, and the plots are rendered at
        // 595 x 410 px.
        if (context.getSystemService(Context.WINDOW_SERVICE) == null) {
            CLog.e(TAG, new Throwable("Window Manager not found, set density to 1.0"));
            metrics.density = 1.0f;
        } else {
            ((WindowManager) Objects.requireNonNull(context
                    .getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay().getMetrics(metrics);
        }

        CLog.d(TAG, "Density is:" + metrics.density);
        // The cast truncates. For example, density 2.625 gives 595 * 2.625 = 1561.875, so 1561 px,
        // and 410 * 2.625 = 1076.25, so 1076 px.
        mPlotWidth = (int) (RENDER_PLOT_WIDTH_DP * metrics.density);
        mPlotHeight = (int) (RENDER_PLOT_HEIGHT_DP * metrics.density);
    }

    /**
     * Returns one view per required measurement, in measurement order, plus a summary view at the
     * end when a mean measurement exists. Indices 0 to requiredMeas-1 must stay the single plots,
     * because getChartForMeasIndex relies on that.
     */
    public List<View> renderPlots(ReportSinglePoint reportdata) {
        List<View> charts = new ArrayList<View>(4);
        int requiredMeas = reportdata.getRequiredMeasCount();
        // Caps the count at the recorded measurements, so get(i) below never goes out of range.
        // With no measurements, no single plots are rendered.
        if (requiredMeas > reportdata.getMeasurements().size()) {
            requiredMeas = reportdata.getMeasurements().size();
        }
        //For evaluation of the mean value we need to have all measurement plots for this point
        // determine min and max of each plot
        for (int i = 0; i < requiredMeas; i++) {
            charts.add(renderSinglePlot(i, reportdata));
        }

        // The shared y maximum starts at the report's maximum force, so every axis reaches at
        // least that value even if all data stay lower.
        float maxY = reportdata.getMaxForce();
        float maxX = 1.0f;

        if (reportdata.getMeanMeasurement() != null) {
            //Render mean plot for single point values
            View currChart = renderMeanPlot(requiredMeas, charts, reportdata);
            LineChart chart = currChart.findViewById(R.id.chart);

            // The summary chart's y maximum becomes the largest of the maximum force and all
            // single-chart maxima. Its full axis ranges are then copied to the single charts, so
            // all plots share one scale.
            chart.getAxisLeft().setAxisMaximum( getChartMaxY(requiredMeas, charts, maxY));
            setChartsMinMax(charts, chart.getXAxis().getAxisMinimum(), chart.getXAxis().getAxisMaximum(),
                    chart.getAxisLeft().getAxisMinimum(), chart.getAxisLeft().getAxisMaximum(),
                    requiredMeas);
            // Added after the single plots so their indices stay 0 to requiredMeas-1.
            charts.add(currChart);
        } else {
            // set the same min max values of the charts for better visual comparison
            maxX = getChartMaxX(requiredMeas, charts);
            maxY = getChartMaxY(requiredMeas, charts, maxY);
            setChartsMax(charts, maxX, maxY, requiredMeas);
        }

        CLog.d(TAG, "Render plot for width=" + mPlotWidth + " height=" + mPlotHeight);
        // The views are never attached to a window, so they must be measured and laid out by hand
        // before they can be drawn into the document. All get the same pixel size.
        for (View chart : charts) {
            chart.measure(View.MeasureSpec.makeMeasureSpec(mPlotWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mPlotHeight, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, mPlotWidth, mPlotHeight);
        }
        return charts;
    }

    /**
     * Returns the largest of maxY and the left-axis maxima of the first requiredMeas charts, so
     * the result is never below the passed value.
     */
    private float getChartMaxY(int requiredMeas, List<View> charts, float maxY) {
        for (int i = 0; i < requiredMeas; i++) {
            LineChart chart = getChartForMeasIndex(charts, i);
            float currMaxY = chart.getAxisLeft().getAxisMaximum();
            if (currMaxY > maxY) {
                maxY = currMaxY;
            }
        }
        return maxY;
    }

    private float getChartMaxX(int requiredMeas, List<View> charts) {
        float maxX;
        // Floor of 1.0. For example, charts whose x axes end at 0.6 and 0.8 still give 1.0.
        maxX = 1.0f;
        for (int i = 0; i < requiredMeas; i++) {
            LineChart chart = getChartForMeasIndex(charts, i);
            float currMaxX = chart.getXAxis().getAxisMaximum();
            if (currMaxX > maxX) {
                maxX = currMaxX;
            }
        }
        return maxX;
    }

    /**
     * The inflated view takes the language setting of the application context, so we need to
     * create a new configuration using the locale which is used by the report language.
     *
     * @param context - the app's context
     * @param locale the locale required for the PDF document
     *               to create a context with right strings.
     * @return the context with the right report strings
     */
    private Context getReportContext(Context context, Locale locale) {
        // Works on a copy, so the configuration of the passed context stays unchanged.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);

        return context.createConfigurationContext(conf);
    }


    /**
     * Converts the measurements in the report point to a MPAndroidChart View containing
     * the recorded graph and rendered into a LineChart format.
     * This view can be filled into the document template and used for the PDF rendering.
     *
     * @param measIndex is the index of the measurement in the report data structure.
     * @param report is the currently generated report including the data points
     * @return the plot view inflated using the Android LayoutInflater
     */
    private View renderSinglePlot(int measIndex, ReportSinglePoint report) {
        // Inflated without a parent, so no layout parameters apply. The size is set only by
        // measure and layout in renderPlots.
        View measurementChart =
                mInflater.inflate(R.layout.single_measurement_plot, null);

        LineChart chart = measurementChart.findViewById(R.id.chart);

        TextView graphTitle = measurementChart.findViewById(R.id.plotTitle);
        graphTitle.setTextSize(CHART_LABEL_TEXT_SIZE);
        // Start time from epoch milliseconds, shown in the device's default time zone in medium
        // style. The title numbers plots from 1 (measIndex + 1).
        Instant instant = Instant.ofEpochMilli(
                report.getMeasurements().get(measIndex).getTime());
        LocalTime startTime = LocalDateTime.ofInstant(
                instant, ZoneId.systemDefault()).toLocalTime();
        Locale UsedLocale = AndroidDefaultLocale.get(mContext);
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM)
                .withLocale(UsedLocale);
        String title = String.format(mContext.getString(R.string.report_single_meas_title),
                measIndex+1, startTime.format(formatter));
        graphTitle.setText(title);

        VerticalTextView yLabel = measurementChart.findViewById(R.id.yValueLabel);
        yLabel.setTextSize(CHART_LABEL_TEXT_SIZE);
        yLabel.setText(mContext.getString(R.string.y_axis_title));

        TextView xLabel = measurementChart.findViewById(R.id.timeLabel);
        xLabel.setTextSize(CHART_LABEL_TEXT_SIZE);
        xLabel.setText(mContext.getString(R.string.x_axis_title));


        createMeasurementChart(report.getMeasurements().get(measIndex), chart, measIndex);
        LineData data = chart.getLineData();
        // The allowed region is added after the measurement line. renderMeanPlot takes only data
        // set 0, so this order keeps the region out of the summary.
        data.addDataSet(getAllowedRegion(report, measIndex));

        return measurementChart;
    }

    /**
     * Creates the dataset for the visualisation of the allowed area
     * of the measurement with the given index.
     * The area is drawn filled with a dashed border line.
     *
     * @param report the report containing the required measurements
     * @param measIndex the index of the measurement in the report.
     * @return The data set with area parameters defined for the LineChart
     */
    private LineDataSet getAllowedRegion(ReportSinglePoint report, int measIndex) {
        List<Entry> allowedValues = report.getAllowedRegion(measIndex);

        // Empty label; the legend is disabled on these charts anyway.
        LineDataSet dataSet = new LineDataSet(allowedValues, "");
        // We only want to use the region set in charts color
        dataSet.setDrawFilled(true);
        dataSet.setLineWidth(1f);
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        dataSet.setFillDrawable(mContext.getDrawable(R.drawable.chart_allowed_area_background));
        // Dashes of length 15 with gaps of 10, starting at phase 0.
        dataSet.enableDashedLine(15f, 10f, 0);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false); //we do not want the numbers at each point
        dataSet.setHighlightEnabled(false);
        dataSet.setDrawHighlightIndicators(false);

        return dataSet;
    }

    /**
     * Sets up the chart with the data of the measurement.
     * This is done basically using the API provided by the MPAndroidChart library.
     * We do not plot any units for the values.
     * In addition we do not use descriptions or legends.
     *
     * Dealing with the representational data is handled via the LineData class.
     *
     * @param report - contains the recorded force values
     * @param chart - the chart element that shall be used for the visualization
     * @param measIndex - index of the measurement, used to select the line color
     */
    private void createMeasurementChart(SingleMeasurement report, LineChart chart, int measIndex) {

        // The label is never shown because the legend is disabled below.
        LineDataSet dataSet = new LineDataSet(report.getDataPoints(), "Force");
        int[] colors = getChartColors();
        configureDataSet(dataSet, measIndex, colors);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet); // add the data to be presented in a list of datasets
        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);

        // set axis settings
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextSize(PLOT_TEXTSIZE_AXIS);
        chart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(PLOT_TEXTSIZE_AXIS);
        chart.getAxis(YAxis.AxisDependency.RIGHT).setEnabled(false);


    }

    /**
     * Create the summary plot for the passed single charts.
     * We use only the first data set of each chart and show them together in one chart.
     *
     * @param requiredMeas The number of required measurements.
     * @param charts       The single charts of the measurements as list of view (containing the graph)
     * @param report       The report of the point
     * @return the view containing the summary chart
     */
    private View renderMeanPlot(int requiredMeas, List<View> charts, ReportSinglePoint report) {
        View meanPlot = mInflater.inflate(R.layout.single_measurement_plot, null);
        LineChart chart = meanPlot.findViewById(R.id.chart);
        TextView graphTitle = meanPlot.findViewById(R.id.plotTitle);
        graphTitle.setTextSize(CHART_LABEL_TEXT_SIZE);
        graphTitle.setText(mContext.getString(R.string.report_plot_summary_title));

        VerticalTextView yLabel = meanPlot.findViewById(R.id.yValueLabel);
        yLabel.setTextSize(CHART_LABEL_TEXT_SIZE);
        yLabel.setText(mContext.getString(R.string.y_axis_title));

        TextView xLabel = meanPlot.findViewById(R.id.timeLabel);
        xLabel.setTextSize(CHART_LABEL_TEXT_SIZE);
        xLabel.setText(mContext.getString(R.string.x_axis_title));


        // Takes only the first data set of each single chart, which is the measurement line. The
        // same data set objects are reused, so styling changes show in both the single chart and
        // the summary.
        List<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < requiredMeas; i++) {
            LineChart currChart = getChartForMeasIndex(charts, i);
            dataSets.add(currChart.getLineData().getDataSets().get(0));
        }

        chart.setData(new LineData(dataSets));

        // set axis settings
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxis(YAxis.AxisDependency.RIGHT).setEnabled(false);
        chart.getXAxis().setTextSize(PLOT_TEXTSIZE_AXIS);
        chart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(PLOT_TEXTSIZE_AXIS);


        return meanPlot;
    }

    /**
     * Returns the LineChart with index for the single plots.
     * These are the first view objects in the charts list.
     * @param charts the views filled with parameters and plots
     * @param index the index of the data set, starting with 0
     */
    private LineChart getChartForMeasIndex(List<View> charts, int index) {
        // Each view must contain a LineChart with the id chart.
        return charts.get(index).findViewById(R.id.chart);
    }

    /**
     * Applies only to the first requiredMeas views, so the summary chart is left untouched.
     */
    private void setChartsMinMax(List<View> charts, float minX, float maxX, float minY, float maxY, int requiredMeas) {
        for (int i = 0; i < requiredMeas; i++) {
            LineChart chart = getChartForMeasIndex(charts, i);
            chart.getXAxis().setAxisMinimum(minX);
            chart.getXAxis().setAxisMaximum(maxX);
            chart.getAxisLeft().setAxisMinimum(minY);
            chart.getAxisLeft().setAxisMaximum(maxY);
        }
    }


    private void setChartsMax(List<View> charts, float maxX, float maxY, int requiredMeas) {
        for (int i = 0; i < requiredMeas; i++) {
            LineChart chart = getChartForMeasIndex(charts, i);
            chart.getXAxis().setAxisMaximum(maxX);
            chart.getAxisLeft().setAxisMaximum(maxY);
        }
    }

    private void configureDataSet(LineDataSet dataSet, int measIndex, int[] colors) {
        // Indices 0 to 2 get their own color. Index 3 and above share colors[3], so more
        // measurements never overflow the array.
        switch (measIndex) {
            case 0:
            case 1:
            case 2:
                dataSet.setColor(colors[measIndex]);
                break;
            default:
                dataSet.setColor(colors[3]);
        }
        dataSet.setLineWidth(2f);
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);
        dataSet.setHighlightEnabled(false);
    }

    private int[] getChartColors() {
        // The order must match configureDataSet: three per-measurement colors, then the shared
        // fallback.
        int[] colors = new int[4];
        colors[0] = ContextCompat.getColor(mContext, R.color.chartColor1);
        colors[1] = ContextCompat.getColor(mContext, R.color.chartColor2);
        colors[2] = ContextCompat.getColor(mContext, R.color.chartColor3);
        colors[3] = ContextCompat.getColor(mContext, R.color.colorPrimary);

        return colors;
    }
}
