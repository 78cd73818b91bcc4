/*
 * Walks every guideline type, then the inspections InspectionFactory builds for it, then each
 * inspection's measurement locations, and resolves each name key through a ResourceProvider built
 * on the Robolectric application context. A resolved string must be non-empty for the test to
 * pass. A second pass covers every InspectionPointType directly, so name and description keys are
 * checked for all point types.
 */
package de.syretro.pinchpilotapp.utilities;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionFactory;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every name key that the guideline enums hand to ResourceProvider (guidelines, their
 * inspections, the measuring points of those inspections, and every point's name and
 * description) resolves to a string resource; a missing one throws.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceProviderTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    @Test
    public void resolvesEveryGuidelineInspectionAndPointKey() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceProvider provider = new ResourceProvider(context);

        for (GuidelineType guideline : GuidelineType.values()) {
            assertFalse(provider.getString(guideline.getLocalisationResourceName()).isEmpty());
            for (Inspection inspection : InspectionFactory.getInspections(guideline)) {
                assertFalse(provider.getString(inspection.getNameResource()).isEmpty());
                for (MeasurementLocation location : inspection.getAllMeasurementLocations()) {
                    // Measurement locations carry only a name string, so the point type is looked
                    // up by that name to reach its name resource key.
                    InspectionPointType point = InspectionPointType.getByName(location.getName());
                    assertFalse(provider.getString(point.getNameResource()).isEmpty());
                }
            }
        }
        // The nested loops above reach only points that some inspection uses, and never check
        // descriptions; this loop adds both.
        for (InspectionPointType point : InspectionPointType.values()) {
            assertFalse(provider.getString(point.getNameResource()).isEmpty());
            assertFalse(provider.getString(point.getDescriptionResource()).isEmpty());
        }
    }
}
