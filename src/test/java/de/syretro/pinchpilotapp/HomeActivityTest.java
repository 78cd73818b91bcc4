package de.syretro.pinchpilotapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.syretro.pinchpilotapp.device.connection.views.BLEDeviceDetailView;
import de.syretro.pinchpilotapp.measurement.base.view.ForceGaugeView;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.view.InspectionView;
import de.syretro.pinchpilotapp.measurement.instruction.view.MeasurementInstructionView;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launcher screen comes up from its resources: the three tabs, the settings button, the
 * measurement control buttons and the measurement page with its cards and gauge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h1180dp")
public class HomeActivityTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    @Test
    public void startsWithTabsMeasurementPageAndControls() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_header_measurement), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.tab_header_results), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.tab_header_reporting), tabs.getTabAt(2).getText());
        assertNotNull(tabs.getTabAt(0).getIcon());

        assertNotNull(activity.findViewById(R.id.settingsButton));
        assertTrue(activity.findViewById(R.id.meas_control_FAB) instanceof FloatingActionButton);
        assertTrue(activity.findViewById(R.id.save_FAB) instanceof FloatingActionButton);
        assertTrue(activity.findViewById(R.id.discard_FAB) instanceof FloatingActionButton);

        assertTrue(activity.findViewById(R.id.device_card_view) instanceof BLEDeviceDetailView);
        assertTrue(activity.findViewById(R.id.measurement_inspection_card_view) instanceof InspectionView);
        assertTrue(activity.findViewById(R.id.measurement_instruction_card_view)
                instanceof MeasurementInstructionView);
        View gauge = activity.findViewById(R.id.force_gauge);
        assertTrue(gauge instanceof ForceGaugeView);
        assertEquals(1000, ((ForceGaugeView) gauge).getEndValue());
    }
}
