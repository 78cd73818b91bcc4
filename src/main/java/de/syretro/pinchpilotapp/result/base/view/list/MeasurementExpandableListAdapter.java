/*
 * Feeds an Android ExpandableListView, with inspection groups as parent rows and their measurement
 * points as child rows. Group rows come from the title list, and child rows are looked up by the
 * group's block number in a separate map, so both collections must describe the same groups. Both
 * row types reuse recycled views through holders kept in the view tag. One selected child is
 * tracked by its id and by its last bound layout. Select, delete and share-group actions go to the
 * MeasurementListListener set through setExpandableListListener.
 */
package de.syretro.pinchpilotapp.result.base.view.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.guideline.InspectionFactory;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;

import java.util.HashMap;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class MeasurementExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ExpandListAdapt";
    private final Context mContext;
    /**
     * The parent rows in display order; a group's index here is the listPosition the framework
     * passes in.
     */
    private final List<InspectionGroup> mExpandableListTitles;
    /**
     * Maps a block number to that group's child points. getChild and getChildrenCount read this
     * map, not InspectionGroup.getPoints().
     */
    private final HashMap<Long, List<MeasurementPoint>> mExpandableListDetail;
    /**
     * The id of the highlighted child; each child bind compares it with the point's id.
     */
    private long mSelectedItemID;
    /**
     * The meas_point layout most recently bound or clicked as selected, kept so that its
     * background can be reset when the selection moves.
     */
    private View mSelectedView;
    private MeasurementListListener mMeasurementListListener;

    public MeasurementExpandableListAdapter(Context context,
                                            List<InspectionGroup> expandableListTitles,
                                            HashMap<Long, List<MeasurementPoint>> expandableListDetail,
                                            long selectedItemID) {
        mContext = context;
        mExpandableListTitles = expandableListTitles;
        mExpandableListDetail = expandableListDetail;
        mSelectedItemID = selectedItemID;
    }

    public void setExpandableListListener(MeasurementListListener listener) {
        mMeasurementListListener = listener;
    }

    /**
     * Searches each group's own point list in order and returns the first group index that
     * contains the id. For example, id 7 found in the second group gives 1. If no group contains
     * the id, the result is -1.
     */
    public int getGroupPositionForMeasurementPointId(long measurementPointId) {
        for (int i = 0; i < mExpandableListTitles.size(); i++) {
            InspectionGroup inspectionGroup = mExpandableListTitles.get(i);
            List<MeasurementPoint> points = inspectionGroup.getPoints();

            for (MeasurementPoint point : points) {
                if (measurementPointId == point.getId()) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // The block number at this position selects the point list from the map, and the child
        // index then picks from that list.
        long blocknumber = mExpandableListTitles.get(listPosition).getBlockNumber();
        List<MeasurementPoint> measList = mExpandableListDetail.get(blocknumber);

        // A group with no map entry is logged and yields null.
        if (measList == null) {
            CLog.e(TAG, new Throwable("Could not retrieve measurement point list by blocknumber"));
            return null;
        }

        return measList.get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Child ids are the measurement point ids.
        return ((MeasurementPoint) getChild(listPosition, expandedListPosition)).getId();
    }

    @Override
    public int getChildrenCount(int listPosition) {
        long blocknumber = mExpandableListTitles.get(listPosition).getBlockNumber();
        List<MeasurementPoint> measList = mExpandableListDetail.get(blocknumber);

        // A group with no map entry is shown with no children.
        if (measList == null) {
            CLog.e(TAG, new Throwable("Could not retrieve measurement point list by blocknumber"));
            return 0;
        }

        return measList.size();
    }

    @Override
    public Object getGroup(int listPosition) {
        if (listPosition < mExpandableListTitles.size()) {
            return mExpandableListTitles.get(listPosition);
        }

        return null;
    }

    @Override
    public int getGroupCount() {
        return mExpandableListTitles.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        // Group ids are block numbers, and -1 is returned for a position past the end of the list.
        if (mExpandableListTitles.size() > listPosition) {
            return mExpandableListTitles.get(listPosition).getBlockNumber();
        }

        return -1;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final GroupViewHolder groupViewHolder;

        // A recycled view is reused only if its tag holds a GroupViewHolder. Otherwise a
        // result_list_group row is inflated, and its holder is stored in the tag for later binds.
        if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (layoutInflater == null) {
                CLog.e(TAG, new Throwable("No Layout inflater available"));
                return null;
            }

            convertView = layoutInflater.inflate(R.layout.result_list_group, parent, false);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        }

        final InspectionGroup inspectionGroup = (InspectionGroup) getGroup(listPosition);

        if (inspectionGroup != null) {
            StringBuilder listTitleBuilder;

            // The title is the object name, then ", ", then the guideline's localized name, for
            // example "Door A, " followed by the guideline name. With no object name set, the
            // title is just the guideline name.
            if (inspectionGroup.getObjectName() != null && !inspectionGroup.getObjectName().isEmpty()) {
                listTitleBuilder = new StringBuilder(inspectionGroup.getObjectName());
                listTitleBuilder.append(", ");
            } else {
                listTitleBuilder = new StringBuilder();
            }

            ResourceProvider resourceProvider = new ResourceProvider(mContext);
            listTitleBuilder.append(resourceProvider.getString(
                    InspectionFactory.getInspectionByName(inspectionGroup.getGuideline()).getNameResource()));

            groupViewHolder.getListTitleTextView().setText(listTitleBuilder.toString());

            // Shows the start time as a short localized date in the device's default time zone.
            ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(inspectionGroup.getStartDate()),
                    ZoneId.systemDefault());
            groupViewHolder.getDateText().setText(zonedDateTime.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));

            // A null or empty description hides the view with GONE so that it takes no space. The
            // other branch has to set VISIBLE again because the row may be recycled from a hidden
            // one.
            if (inspectionGroup.getObjectDescription() == null
                    || inspectionGroup.getObjectDescription().equals("")) {
                groupViewHolder.getDescriptionText().setVisibility(View.GONE);
            } else {
                groupViewHolder.getDescriptionText().setVisibility(View.VISIBLE);
                groupViewHolder.getDescriptionText().setText(inspectionGroup.getObjectDescription());
            }

            // The click handler below uses the captured group rather than this tag.
            groupViewHolder.getShareMultipleReportsButton().setTag(inspectionGroup.getBlockNumber());

            groupViewHolder.getShareMultipleReportsButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof ImageButton) {
                        mMeasurementListListener.onMultiShare(inspectionGroup);
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;

        if (convertView != null && convertView.getTag() instanceof ChildViewHolder) {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (layoutInflater == null) {
                CLog.e(TAG, new Throwable("No Layout inflater available"));
                return null;
            }

            convertView = layoutInflater.inflate(R.layout.result_list_item, parent, false);
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        }

        final MeasurementPoint measurementPoint = (MeasurementPoint) getChild(listPosition, expandedListPosition);

        // getId() returns a Long, so equals boxes mSelectedItemID and compares values. Both
        // branches set a background because a recycled row may still carry an old highlight.
        if (measurementPoint.getId().equals(mSelectedItemID)) {
            childViewHolder.getMeasPointLayout()
                    .setBackground(ContextCompat.getDrawable(mContext, R.drawable.list_item_selected_background));
            // Kept so that the private setSelected can reset this row when another row is clicked.
            mSelectedView = childViewHolder.getMeasPointLayout();
        } else {
            childViewHolder.getMeasPointLayout().setBackground(ContextCompat.getDrawable(mContext,
                    R.drawable.list_item_background));
        }

        // Both click handlers read the point id back from their view's tag.
        childViewHolder.getMeasPointLayout().setTag(measurementPoint.getId());
        childViewHolder.getMeasPointLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long itemId = (Long) view.getTag();
                // Calls the private overload, which moves the highlight and notifies the listener.
                setSelected(itemId, view);
            }
        });

        childViewHolder.getDeleteButton().setTag(measurementPoint.getId());

        childViewHolder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long itemId = (Long) view.getTag();

                if (mMeasurementListListener != null) {
                    mMeasurementListListener.onItemDelete(itemId);
                } else {
                    CLog.e(TAG, new Throwable("Button listener not initialized."));
                }
            }
        });

        // A missing result is written back into the point as NOT_TESTED, so the switch below never
        // receives null and later reads see the same value.
        if (measurementPoint.getResult() == null) {
            measurementPoint.setResult(MeasurementResultType.NOT_TESTED);
        }

        // Picks the status icon; a result with no case here leaves the recycled view's previous
        // icon in place.
        switch (measurementPoint.getResult()) {
            case OK:
                childViewHolder.getPassedLabel().setImageResource(R.drawable.ic_check_passed);
                break;
            case NOT_OK:
                childViewHolder.getPassedLabel().setImageResource(R.drawable.ic_check_failed);
                break;
            case NOT_TESTED:
                childViewHolder.getPassedLabel().setImageResource(R.drawable.ic_check_ok);
                break;
        }

        ResourceProvider resourceProvider = new ResourceProvider(mContext);
        String text = resourceProvider.getString(measurementPoint.getNameResource());
        double openingWidth = measurementPoint.getOpeningWidth();

        // NaN means there is no width to show. Otherwise the raw double is appended, so 4.5 gives
        // "name (4.5)".
        if (!Double.isNaN(openingWidth)) {
            text += " (" + openingWidth + ")";
        }

        childViewHolder.getExpandedListTextView().setText(text);

        return convertView;
    }

    /**
     * Only records the id; the highlight appears the next time the rows are bound through
     * getChildView.
     */
    public void setSelected(long itemID) {
        mSelectedItemID = itemID;
    }

    /**
     * First resets the previously remembered row. The listener is told only when the id changes,
     * so clicking the selected row again just reapplies its highlight. Finally the clicked view is
     * stored and highlighted.
     */
    private void setSelected(long itemID, View view) {
        if (mSelectedView != null) {
            // The stored view is the meas_point layout itself, and findViewById also matches a
            // view's own id.
            ConstraintLayout previousSelected = mSelectedView.findViewById(R.id.meas_point);
            previousSelected.setBackground(ContextCompat.getDrawable(mContext, R.drawable.list_item_background));
        }

        if (mMeasurementListListener != null && itemID != mSelectedItemID) {
            mMeasurementListListener.onItemSelected(itemID);
        }

        mSelectedItemID = itemID;
        mSelectedView = view;
        ConstraintLayout currentSelected = view.findViewById(R.id.meas_point);
        currentSelected.setBackground(ContextCompat.getDrawable(mContext,
                R.drawable.list_item_selected_background));
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list that ids are not stable, so it does not rely on getGroupId or getChildId
        // to keep row state across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Caches a group row's subviews once per inflated view, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView mListTitleTextView;
        private TextView mDescriptionText;
        private TextView mDateText;
        private ImageButton mShareMultipleReportsButton;

        GroupViewHolder(View itemView) {
            super(itemView);

            this.mListTitleTextView = itemView.findViewById(R.id.listTitle);
            this.mListTitleTextView.setTypeface(null, Typeface.BOLD);

            this.mDescriptionText = itemView.findViewById(R.id.descriptionTextView);
            this.mDateText = itemView.findViewById(R.id.dateTextView);
            this.mShareMultipleReportsButton = itemView.findViewById(R.id.exportMultipleReportsButton);
            // The button is made non-focusable so that it does not take focus away from the row,
            // which can then still take expand and collapse clicks.
            this.mShareMultipleReportsButton.setFocusable(false);
        }

        ImageButton getShareMultipleReportsButton() {
            return mShareMultipleReportsButton;
        }

        TextView getListTitleTextView() {
            return mListTitleTextView;
        }

        TextView getDateText() {
            return mDateText;
        }

        TextView getDescriptionText() {
            return mDescriptionText;
        }
    }

    /**
     * Caches a child row's subviews. meas_point is the layout that carries both the selection
     * background and the row click.
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mMeasPointLayout;
        private ImageButton mDeleteButton;
        private ImageView mPassedLabel;
        private TextView mExpandedListTextView;

        ChildViewHolder(View itemView) {
            super(itemView);

            this.mMeasPointLayout = itemView.findViewById(R.id.meas_point);
            this.mDeleteButton = itemView.findViewById(R.id.deleteButton);
            this.mPassedLabel = itemView.findViewById(R.id.passedView);
            this.mExpandedListTextView = itemView.findViewById(R.id.meas_point_label);
        }

        ConstraintLayout getMeasPointLayout() {
            return mMeasPointLayout;
        }

        ImageButton getDeleteButton() {
            return mDeleteButton;
        }

        ImageView getPassedLabel() {
            return mPassedLabel;
        }

        TextView getExpandedListTextView() {
            return mExpandedListTextView;
        }
    }
}
