/*
 * Feeds ForceChart hand-built measurement sequences and checks what it puts into an MPAndroidChart
 * LineChart: the data sets, how far they are thinned, the axis bounds and the filled region of a
 * guideline limit. setUp draws a stored sequence of two saved measurements into a chart laid out
 * at 800 by 400 px, and two tests read that chart. The third test builds its own active sequence
 * and its own chart. The drawing test renders to a bitmap and maps coloured pixels back to forces
 * through the chart's own value transform.
 */
package de.syretro.pinchpilotapp.result.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453Guideline;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453TestPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForceChartTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    private Context mContext;
    private LineChart mChart;
    private SingleMeasurement mHump;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mChart = new LineChart(mContext);
        // The chart is measured and laid out before initializeChart runs, because the thinning
        // step is worked out from the chart's drawing width.
        mChart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mChart.layout(0, 0, 800, 400);
        // Two saved measurements at 100 Hz: 12 s rising to 250 N, and 5 s flat at 80 N.
        mHump = new SingleMeasurement(0, 100f);
        for (int i = 0; i < 1200; i++) {
            // The sine over i/1200 rises from 0 to its 250 N peak at i = 600, which is 6 s, and
            // falls back toward zero by the last sample at 11.98 s.
            mHump.addData(250 * Math.sin(Math.PI * i / 1200));
        }
        SingleMeasurement flat = new SingleMeasurement(0, 100f);
        for (int i = 0; i < 500; i++) {
            flat.addData(80.0);
        }
        List<SingleMeasurement> measurements = new ArrayList<>();
        measurements.add(mHump);
        measurements.add(flat);
        for (SingleMeasurement m : measurements) {
            m.setIsSaved(true);
        }
        // FM-200 gauge (sensor group 534, 200 N); no location, so no guideline limit applies.
        DTDeviceConfig sensor = new DTDeviceConfig(0, 0, "FM-200", "", 534, 1, 1, 0, 0, 0);
        StoredSequence sequence = new StoredSequence(null, null, sensor, 1, null, new EN12453Guideline(),
                measurements, null, true, 2, "", 1L);
        // The ForceChart wraps mChart and fills it in place, so the tests read their results from
        // mChart and keep no reference to the ForceChart.
        new ForceChart(mChart).initializeChart(sequence, mContext);
    }

    @Test
    public void unsavedMeasurementOfAPointShowsOnlyItselfInsideTheAllowedRegion() {
        // A vertically moving door over 500 mm: EN 12453 allows 400 N for 0.75 s above 150 N.
        MeasurementLocation point = new MeasurementLocation("leading_edge_barrier", "", 1L,
                EN12453TestPointType.VERTICAL_MOVED_DOOR_BIGGER_500, Double.NaN, false);
        DTDeviceConfig sensor = new DTDeviceConfig(0, 0, "FM-100", "", 530, 1, 1, 0, 0, 0);
        // The active sequence is built for the point with the FM-100 gauge. Measurements are added
        // in order, so current is the last one added and the one the test expects to see drawn.
        ActiveSequence measuring = new EN12453Guideline().constructSequence(null, point, sensor, 1, null);
        SingleMeasurement first = new SingleMeasurement(0, 100f);
        SingleMeasurement current = new SingleMeasurement(0, 100f);
        for (int i = 0; i < 500; i++) {
            first.addData(80.0);
            current.addData(i < 100 ? 0.0 : 300.0);
        }
        measuring.addSingleMeasurement(first);
        measuring.addSingleMeasurement(current);

        LineChart chart = new LineChart(mContext);
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        new ForceChart(chart).initializeChart(measuring, mContext);

        List<ILineDataSet> sets = chart.getLineData().getDataSets();
        // Only two sets are drawn: the current curve and the allowed region. The earlier 80 N
        // measurement is not drawn.
        assertEquals(2, sets.size());
        LineDataSet curve = (LineDataSet) sets.get(0);
        // The last entry keeps the final 300 N value, so the curve's end is not lost.
        assertEquals(300f, curve.getEntryForIndex(curve.getEntryCount() - 1).getY(), 0f);
        LineDataSet region = (LineDataSet) sets.get(1);
        assertTrue(region.isDrawFilledEnabled());
        // Trigger threshold (25 N) before the start, then 150 N until the curve passes it, then
        // 400 N for 0.75 s.
        assertEquals(25f, region.getEntryForIndex(0).getY(), 0f);
        assertEquals(150f, region.getEntryForIndex(3).getY(), 0f);
        // The step from 150 N to 400 N sits exactly at the x of the first 300 N sample.
        assertEquals(current.getDataPoint(100).getX(), region.getEntryForIndex(3).getX(), 1e-6);
        assertEquals(400f, region.getEntryForIndex(4).getY(), 0f);
        // Entries 4 and 5 bound the 400 N plateau, so their x values differ by the 0.75 s the
        // guideline allows.
        assertEquals(region.getEntryForIndex(3).getX() + 0.75f, region.getEntryForIndex(5).getX(), 1e-4);
        // The force axis reaches 10 % above the limit.
        assertEquals(440f, chart.getAxisLeft().getAxisMaximum(), 1e-3);
    }

    @Test
    public void storedSequenceGivesOneThinnedLinePerMeasurementAndAxesFromTheData() {
        LineData data = mChart.getLineData();
        assertEquals(2, data.getDataSets().size());
        // 1200 points up to 11.98 s on 400 px (half of 800): 100 / (400 / 11.98) truncates to 2,
        // so every second point is kept.
        assertEquals(600, data.getDataSets().get(0).getEntryCount());
        // The x axis spans exactly the hump's samples, from 0 s to 1199 / 100 = 11.98 s, and is
        // not rounded outward.
        assertEquals(mHump.getDataPoint(0).getX(), mChart.getXAxis().getAxisMinimum(), 1e-6);
        assertEquals(mHump.getLastElement().getX(), mChart.getXAxis().getAxisMaximum(), 1e-6);
        // The lower force bound sits 50 N below zero.
        assertEquals(-50f, mChart.getAxisLeft().getAxisMinimum(), 1e-6);
        // 250 N lifts the 200 N gauge range to the next hundred.
        assertEquals(300f, mChart.getAxisLeft().getAxisMaximum(), 1e-6);
    }

    @Test
    public void drawnChartShowsEachLineInItsColourAtItsForce() {
        Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        mChart.draw(canvas);
        // The test expects the first data set (the hump) in chartColor1 and the second (the flat
        // line) in chartColor2.
        int humpColor = ContextCompat.getColor(mContext, R.color.chartColor1);
        int flatColor = ContextCompat.getColor(mContext, R.color.chartColor2);
        int humpPixels = 0;
        int flatPixels = 0;
        // Only exact colour matches are counted, so anti-aliased edge pixels that blend with the
        // white background are ignored.
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 400; y++) {
                if (bitmap.getPixel(x, y) == humpColor) {
                    humpPixels++;
                } else if (bitmap.getPixel(x, y) == flatColor) {
                    flatPixels++;
                    // getValuesByTouchPoint turns the pixel into chart values on the left axis.
                    // Every pixel of the flat line must therefore map to within 3 N of 80 N, which
                    // checks both its colour and its height.
                    assertEquals(80, mChart.getValuesByTouchPoint(x, y, YAxis.AxisDependency.LEFT).y, 3);
                }
            }
        }
        // Requiring more than 100 pixels per colour shows each line was actually drawn across the
        // chart, not just a few stray pixels.
        assertTrue(humpPixels > 100);
        assertTrue(flatPixels > 100);
    }
}
