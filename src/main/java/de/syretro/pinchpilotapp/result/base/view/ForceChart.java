/*
 * Drives a LineChart that plots force over time for a measurement sequence, either stored or live.
 * initializeChart builds one line per shown single measurement, can add a dashed, filled outline
 * of the allowed region from the guideline limits, and fits the axes. updateLiveChart appends
 * newly arrived samples to one live line at mDataSet index 0. Both thin samples with
 * getReduceFactor and keep axis limits and zoom in a PlotZoom. saveZoomLevel reads that zoom back
 * from the chart and setZoomLevel reapplies it. resetChartData returns to the initial ranges and
 * clears the live counters.
 */
package de.syretro.pinchpilotapp.result.base.view;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.jobs.ZoomJob;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.MeasurementSequenceBase;

import java.util.ArrayList;
import java.util.List;

public class ForceChart {

    private static final String TAG = "ForceChart";

    private final LineChart mChart;
    /**
     * Starting axis range used until setPlotMaxima changes the maxima; the minima stay fixed.
     */
    private final float MAX_Y_INIT = 200;
    private final float MAX_X_INIT = 10;
    private final float MIN_Y_INIT = -50;
    private final float MIN_X_INIT = 0;
    /**
     * Set by setPlotMaxima and kept across calls; they are the lower bounds for the axis maxima in
     * initializeChart, updateLiveChart and resetChartData.
     */
    private float mChartMaxInitY = MAX_Y_INIT;
    private float mChartMaxInitX = MAX_X_INIT;
    /**
     * The same list object is handed to LineData, so adding to or clearing it changes what the
     * chart draws after notifyDataSetChanged.
     */
    private final List<ILineDataSet> mDataSet;
    private PlotZoom mPlotZoom;
    /**
     * After each live update this equals the size of the list that update received; 0 means the
     * next update starts a new line.
     */
    private int mLiveIndex = 0;
    private float mLiveMaxY = 0;

    public ForceChart(LineChart chart){
        mChart = chart;
        mDataSet = new ArrayList<ILineDataSet>(4);
    }

    /**
     * Clears every line and the live counters and restores the initial ranges, so the next
     * updateLiveChart starts a fresh line at index 0.
     */
    public void resetChartData(){
        // Centre is the middle of the initial range, e.g. x 0..10 and y -50..200 give centre (5,
        // 75) at scale 1.
        mPlotZoom = new PlotZoom(MIN_X_INIT, mChartMaxInitX,
                                 MIN_Y_INIT, mChartMaxInitY,
                                 MIN_X_INIT + (mChartMaxInitX - MIN_X_INIT)*0.5f,
                                 MIN_Y_INIT + (mChartMaxInitY - MIN_Y_INIT)*0.5f,
                                 1f,1f);
        setZoomLevel(mPlotZoom);

        mDataSet.clear();
        mLiveIndex = 0;
        mLiveMaxY = 0;
        mChart.fitScreen();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    /**
     * Rebuilds every line from the sequence: it finds the time range, thins and adds the samples,
     * adds the allowed region if it applies, then sets the zoom and styles the chart.
     */
    public void initializeChart(MeasurementSequenceBase measurementSequence, Context context){

        mDataSet.clear();
        setPlotMaxima(measurementSequence);
        float maxY = mChartMaxInitY;
        float maxX = mChartMaxInitX;
        float minX = 0;
        // maxX never drops below the initial maximum, and minX never rises above 0; only
        // measurements that hold samples are checked.
        for(SingleMeasurement singleMeasurement : measurementSequence.getSingleMeasurements()){
            if(singleMeasurement.getEntrySize() > 0) {
                // A missing last element falls back to an empty Entry, whose x is 0 and so never
                // raises maxX.
                Entry lastEntry = singleMeasurement.getLastElement() != null ?
                        singleMeasurement.getLastElement() : new Entry();
                if (lastEntry.getX() > maxX) {
                    maxX = lastEntry.getX();
                }
                Entry firstEntry = singleMeasurement.getDataPoint(0);
                if(firstEntry.getX() < minX){
                    minX = firstEntry.getX();
                }
            }
        }
        // The thinning uses the sample rate of the last measurement for every line and targets
        // half the chart width in points.
        int reduceFactor = getReduceFactor(0.5f, measurementSequence.getLastMeasurement().getSampleRate(), maxX);
        int indexCounter = 0;
        int indexDataSet = 0;
        for (SingleMeasurement singleMeasurement : measurementSequence.getSingleMeasurements()) {
            int indexData = 0;
            // When the single measurements are not saved, only the last one is drawn. indexCounter
            // counts every measurement for the label and colour, while indexDataSet counts only
            // drawn ones. With three unsaved measurements, only "Measurement 3" is drawn, at
            // position 0 with colour case 2.
            if (measurementSequence.getSingleMeasurementAreSaved() || measurementSequence.getSingleMeasurements().size() == indexCounter + 1) {
                ArrayList<Entry> data = new ArrayList<Entry>(singleMeasurement.getDataPoints());
                // Initial capacity only; the number of kept points is about size/reduceFactor,
                // rounded up.
                List<Entry> displayData = new ArrayList<Entry>(data.size()/reduceFactor);
                for (Entry dataPoint : data) {
                    if (dataPoint.getY() > maxY) {
                        // Rounds up to the next multiple of 100, e.g. a peak of 237 with maxY 200
                        // gives 300.
                        maxY = (float) Math.ceil(dataPoint.getY() / 100) * 100;
                    }
                    // Keeps every reduceFactor-th sample, starting with the first.
                    if(indexData % reduceFactor == 0){
                        displayData.add(dataPoint);
                    }
                    indexData++;
                }
                LineDataSet tempDataSet = new LineDataSet(displayData, "Measurement " + (indexCounter + 1));
                mDataSet.add(tempDataSet);
                indexDataSet++;
                configureDataSet(indexDataSet - 1, indexCounter, context);
            }
            indexCounter++;
        }

        // The allowed region is drawn only for a non-user-defined guideline on unsaved
        // measurements, and it is built for the last measurement. It is added after the
        // measurement lines.
        if(measurementSequence.getDirective() != null && measurementSequence.getDirective().getType() != GuidelineType.UserDefined){
            if(!measurementSequence.getSingleMeasurementAreSaved()){
                drawAllowedRegion(minX, maxX, context, measurementSequence, measurementSequence.getSingleMeasurements().size() - 1 );
            }
        }

        // The x centre is taken from MIN_X_INIT, not from minX.
        mPlotZoom = new PlotZoom(minX, maxX,
                MIN_Y_INIT, maxY,
                MIN_X_INIT + (maxX - MIN_X_INIT)*0.5f,
                MIN_Y_INIT + (maxY - MIN_Y_INIT)*0.5f,
                1f,1f);
        setZoomLevel(mPlotZoom);

        LineData data = new LineData(mDataSet);
        // Dragging is off, but pinch zoom still works.
        mChart.setDragEnabled(false);
        mChart.setPinchZoom(true); // enables scaling
        mChart.setData(data);
        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getAxis(YAxis.AxisDependency.RIGHT).setEnabled(false);
        mChart.notifyDataSetChanged();
        mChart.invalidate();

    }

    /**
     * Appends the samples that arrived since the last call to the single live line. dataPoints
     * must hold every sample of the current measurement so far.
     */
    public void updateLiveChart(float sampleRate, int index, ArrayList<Entry> dataPoints, Context context){

        // A list shorter than what was already consumed is ignored; only resetChartData sets
        // mLiveIndex back to 0.
        if(dataPoints.size() < mLiveIndex || dataPoints.size() < 1)
        {
            return;
        }
        // The first call clears old lines and seeds the live line with the first sample. Its
        // colour comes from index - 1, so index counts from 1.
        if(mLiveIndex == 0) {
            mDataSet.clear();
            List<Entry> firstEntry = new ArrayList<>(dataPoints.subList(0,1));
            LineDataSet tempDataSet = new LineDataSet(firstEntry, "Measurement " + index);
            mDataSet.add(tempDataSet);
            mLiveIndex = 1;
            mLiveMaxY = mChartMaxInitY;
            configureDataSet(0,index -1,context);
        }
            float maxY = mLiveMaxY;
            int endIndex = dataPoints.size() - 1;
            // The x axis covers at least the initial maximum and grows with the newest sample
            // time.
            float maxX = mChartMaxInitX;
            if (dataPoints.get(endIndex).getX() > maxX) {
                maxX = dataPoints.get(endIndex).getX();
            }
            int reducedCounter = 0;
            // The factor is recomputed every call as maxX grows and targets 10% of the chart
            // width.
            int reductionFactor = getReduceFactor(0.1f, sampleRate, maxX);
            // The range runs from mLiveIndex-1 up to, but not including, the newest sample, which
            // waits for the next call. With 5 points, indices 0–3 are processed and mLiveIndex
            // becomes 5. A later call with 9 points then processes 4–7 and sets mLiveIndex to 9.
            List<Entry> dataPointsPartial = new ArrayList<Entry>(dataPoints.subList(mLiveIndex-1, endIndex));
            // TODO: reduce data set more efficiently.
            for (Entry measurementPoint : dataPointsPartial) {
                if (measurementPoint.getY() > maxY) {
                    maxY = (float) Math.ceil(measurementPoint.getY() / 100) * 100;
                }
                // reducedCounter restarts at 0 each call, so the first sample of every chunk is
                // always drawn.
                if (reducedCounter % reductionFactor == 0) {
                    // Reduce density of data points
                    mDataSet.get(0).addEntry(measurementPoint);
                }
                reducedCounter++;
            }
            mLiveIndex = mLiveIndex + reducedCounter;


        mLiveMaxY = maxY;
        mPlotZoom = new PlotZoom(MIN_X_INIT, maxX,
                MIN_Y_INIT, maxY,
                MIN_X_INIT + (maxX - MIN_X_INIT) * 0.5f,
                MIN_Y_INIT + (maxY - MIN_Y_INIT) * 0.5f,
                1f, 1f);
        setZoomLevel(mPlotZoom);
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    /**
     * Reads the chart's current axis limits, scale and visible centre into mPlotZoom, so
     * setZoomLevel can restore them later. It does nothing before resetChartData or
     * initializeChart has created mPlotZoom.
     */
    public void saveZoomLevel(){
        if(mPlotZoom == null || mChart == null){
            return;
        }
        mPlotZoom.minX = mChart.getXAxis().getAxisMinimum();
        mPlotZoom.maxX = mChart.getXAxis().getAxisMaximum();
        mPlotZoom.minY = mChart.getAxisLeft().getAxisMinimum();
        mPlotZoom.maxY = mChart.getAxisLeft().getAxisMaximum();
        mPlotZoom.xScale = mChart.getScaleX();
        mPlotZoom.yScale = mChart.getScaleY();

        ViewPortHandler viewportHandler = mChart.getViewPortHandler();
        // Turns the top-left and bottom-right corners of the content area into chart values
        // against the left axis; their midpoint is the visible y centre.
        MPPointD pointTop = mChart.getValuesByTouchPoint(viewportHandler.contentLeft(), viewportHandler.contentTop(), YAxis.AxisDependency.LEFT);
        MPPointD pointBottom = mChart.getValuesByTouchPoint(viewportHandler.contentRight(), viewportHandler.contentBottom(), YAxis.AxisDependency.LEFT);
        mPlotZoom.centerY = (float) (pointBottom.y + (pointTop.y - pointBottom.y)*0.5);
        mPlotZoom.centerX = mChart.getLowestVisibleX() + (mChart.getHighestVisibleX() - mChart.getLowestVisibleX())*0.5f;
    }

    public PlotZoom getZoomLevel() {
        return mPlotZoom;
    }

    /**
     * Sets both axis ranges, then zooms to the stored scale and centre with a 50 ms animation.
     */
    public void setZoomLevel(PlotZoom zoomLevel) {
        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setAxisMinimum(zoomLevel.minY);
        yAxis.setAxisMaximum(zoomLevel.maxY);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setAxisMinimum(zoomLevel.minX);
        xAxis.setAxisMaximum(zoomLevel.maxX);
        // Resets any earlier zoom first, so the stored scale is applied from the unzoomed view.
        mChart.fitScreen();
        mChart.zoomAndCenterAnimated(zoomLevel.xScale, zoomLevel.yScale, zoomLevel.centerX, zoomLevel.centerY, YAxis.AxisDependency.LEFT, 50);
        }


    /**
     * Chooses the initial axis maxima. With a guideline, y is 110% of the peak limit (peak 100
     * gives 110), or the sensor type's maximum force if there is no peak limit. x is the
     * guideline's plot time cut to whole seconds, or 10. Without a guideline, y is the sensor's
     * maximum force and x is 10.
     */
    private void setPlotMaxima(MeasurementSequenceBase measurementSequence){
        final AbstractGuideline directive = measurementSequence.getDirective();
        if(directive != null){
            mChartMaxInitY = Double.isNaN(measurementSequence.getPeakLimitValue()) ?
                    (float) measurementSequence.getSensor().getDeviceInfo().
                            getType().getMaxForce() : (float) measurementSequence.getPeakLimitValue()*1.1f;
            mChartMaxInitX = measurementSequence.getDirective().getPlotMaxTime() != null ?
                    measurementSequence.getDirective().getPlotMaxTime().intValue() : 10;
        }
        else{
            mChartMaxInitY = (float) measurementSequence.getSensor().getDeviceInfo().getType().getMaxForce();
            mChartMaxInitX = 10;
        }
    }

    /**
     * Builds a stepped outline: the trigger threshold up to x 0, then the dynamic threshold up to
     * dynamicTimeLimit, then the peak limit up to the end of the dynamic time, then the static
     * limit up to totalTime, then the residual value up to maxX.
     */
    private void drawAllowedRegion(float minX, float maxX, Context context, MeasurementSequenceBase measurementSequence, int singleMeasurementIndex){

        // get values from measurement sequence
        double peakLimitValue = measurementSequence.getPeakLimitValue();
        double triggerThreshold = measurementSequence.getTriggerThreshold();
        double totalTime = measurementSequence.getTotalTime();
        double dynamicTime = measurementSequence.getDynamicTime();
        double staticLimit = measurementSequence.getStaticLimit();
        double residualValue = measurementSequence.getResidualValue();
        double dynamicTimeLimit = measurementSequence.getDynamicThresholdTime(singleMeasurementIndex);
        double dynamicThreshold = measurementSequence.getDynamicStartThreshold();
        // A missing dynamic threshold falls back to the trigger threshold, and other missing
        // optional limits fall back to 0.
        if(Double.isNaN(dynamicThreshold)){
            dynamicThreshold = triggerThreshold;
        }
        if(Double.isNaN(dynamicTimeLimit)) {
            dynamicTimeLimit = 0;
        }
        if(Double.isNaN(residualValue)){
            residualValue = 0;
        }
        if(Double.isNaN(staticLimit)){
            staticLimit = 0;
        }

        // check if values should be plotted for set active degree of freedom
        boolean plotValues = true;

        // Without a peak limit, trigger threshold or dynamic time, nothing is drawn.
        if(peakLimitValue == Double.MAX_VALUE || Double.isNaN(peakLimitValue)){
            plotValues = false;
        }
        else if(triggerThreshold == Double.MAX_VALUE || Double.isNaN(triggerThreshold)){
            plotValues = false;
        }
        else if(dynamicTime == Double.MAX_VALUE || Double.isNaN(dynamicTime)){
            plotValues = false;
        }

        // if the plot should be plotted configure entries for data set depending on passed values ...
        if (plotValues) {

            // totalTime is raised to at least the end of the dynamic phase, so the static segment
            // never runs backwards.
            List<Entry> allowedValues = new ArrayList<>(4);

            // Ensure that total time is valid value
            if(Double.isNaN(totalTime) || totalTime < dynamicTimeLimit + dynamicTime){
                totalTime = dynamicTimeLimit + dynamicTime;
            }
            allowedValues.add(new Entry(minX, (float) triggerThreshold));
            allowedValues.add(new Entry(0, (float) triggerThreshold));
            allowedValues.add(new Entry(0, (float) dynamicThreshold));
            allowedValues.add(new Entry((float) dynamicTimeLimit, (float) dynamicThreshold));
            // Each step's second point sits just right of the first so the jump is nearly
            // vertical. For example, dynamicTimeLimit 2 and dynamicTime 3 give a peak segment from
            // 2.002 to 5, and the static limit starts at 5.0005.
            allowedValues.add(new Entry((float) dynamicTimeLimit*1.001f, (float) peakLimitValue));
            allowedValues.add(new Entry((float) (dynamicTimeLimit + dynamicTime), (float) peakLimitValue));
            allowedValues.add(new Entry((float) (dynamicTimeLimit + dynamicTime)* 1.0001f, (float) staticLimit));
            allowedValues.add(new Entry((float) totalTime, (float) staticLimit));
            allowedValues.add(new Entry((float) totalTime * 1.0001f, (float) residualValue));
            allowedValues.add(new Entry(maxX, (float) residualValue));

            LineDataSet allowedArea = new LineDataSet(allowedValues, "");
            allowedArea.setDrawFilled(true);
            allowedArea.setLineWidth(1f);
            allowedArea.setColor(ContextCompat.getColor(context,R.color.colorPrimary));
            allowedArea.setFillDrawable(context.getDrawable(R.drawable.chart_allowed_area_background));
            // Dashes are 15 units long with gaps of 10.
            allowedArea.enableDashedLine(15,10,0);
            allowedArea.setMode(LineDataSet.Mode.LINEAR);
            allowedArea.setDrawCircles(false);
            allowedArea.setDrawValues(false);
            allowedArea.setHighlightEnabled(false);
            allowedArea.setDrawHighlightIndicators(false);
            mDataSet.add(allowedArea);
        }
    }

    /**
     * index is the line's position in mDataSet, and dataSetIndex is the measurement's position in
     * the sequence. The first three measurements get their own chart colours; later ones share the
     * primary colour.
     */
    private void configureDataSet(int index, int dataSetIndex, Context context ){
        LineDataSet tempSet = (LineDataSet) mDataSet.get(index);
        switch(dataSetIndex){
            case 0:
                tempSet.setColor(ContextCompat.getColor(context,R.color.chartColor1));
                break;
            case 1:
                tempSet.setColor(ContextCompat.getColor(context,R.color.chartColor2));
                break;
            case 2:
                tempSet.setColor(ContextCompat.getColor(context,R.color.chartColor3));
                break;
            default:
                tempSet.setColor(ContextCompat.getColor(context,R.color.colorPrimary));
                break;
        }

        tempSet.setLineWidth(2f);
        tempSet.setDrawValues(false);
        tempSet.setDrawCircles(false);
        tempSet.setHighlightEnabled(false);
    }

    /**
     * Returns the step for keeping every n-th sample so a series has at most about
     * plotLengthThreshold times the chart width in points. For example, a width of 1000, threshold
     * 0.5, 100 Hz and 20 s give 2000 samples against 500 allowed, so the step is 4.
     */
    private int getReduceFactor(float plotLengthThreshold, float sampleRate, float maxX){
        float partialSize = mChart.getMeasuredWidth() * plotLengthThreshold;
        // Short series are measured against the initial x maximum, which keeps the step small
        // early in a live run.
        if(mChartMaxInitX > maxX){
            maxX = mChartMaxInitX;
        }
        float sizeOfDataSet = sampleRate * maxX;
        if(sizeOfDataSet > partialSize){
            sizeOfDataSet = partialSize;
        }
        // If the samples fit, sizeOfDataSet equals sampleRate*maxX and the step is 1.
        int reduceFactor = (int)(sampleRate/(sizeOfDataSet/maxX));
        // A zero or NaN result, as from a zero sample rate, becomes 1, so the modulo in callers
        // never divides by zero.
        if(reduceFactor <= 0){
            reduceFactor = 1;
        }
        return reduceFactor;
    }

    public void closeChart(){
        ZoomJob.getInstance(null,0,0,0,0,null, null, null);
    }
}
