/*
 * Callbacks that the adapter fires when a child is selected, when a child is deleted and when a
 * whole group is shared.
 */
package de.syretro.pinchpilotapp.result.base.view.list;

public interface MeasurementListListener {
    void onItemSelected(long id);

    void onItemDelete(long id);

    void onMultiShare(InspectionGroup inspectionGroup);
}
