/*
 * Shows one measurement sequence on screen: a force chart, a pass/fail label, a fail-message text,
 * a result table, an expandable list of stored measurements, and info, PDF and PPDX buttons.
 * initializeViews builds the views, a filter view with its own presenter, and a ResultPresenter
 * that receives use cases over shared singleton caches and this fragment as its view; the
 * presenter then drives the screen through the ResultContract.View methods. The lifecycle fixes
 * the call order: onCreateView restores the chart zoom from the arguments, onActivityCreated
 * builds the pass label and resource provider, onStart starts the filter view and binds the
 * buttons, onResume and onPause start and stop the presenter, and onStop writes the zoom back into
 * the arguments. Chart gestures share mHandler and mEnablePanning, so dragging is switched on only
 * after a touch has lasted a short delay.
 */
package de.syretro.pinchpilotapp.result.base.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;
import de.syretro.pinchpilotapp.guideline.rules.RuleFailMessage;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.ForceMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.MeasurementSequenceBase;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.report.ReportCreator;
import de.syretro.pinchpilotapp.report.ReportSharer;
import de.syretro.pinchpilotapp.report.domain.usecase.BulkLoadRenderedReports;
import de.syretro.pinchpilotapp.report.domain.usecase.ShareReport;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.domain.usecase.LoadActiveMeasurement;
import de.syretro.pinchpilotapp.result.base.domain.usecase.LoadMeasurement;
import de.syretro.pinchpilotapp.result.base.domain.usecase.SharePPDXForResult;
import de.syretro.pinchpilotapp.result.base.domain.usecase.UpdateLiveMeasurement;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementExpandableListAdapter;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementListListener;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementPoint;
import de.syretro.pinchpilotapp.result.base.view.list.domain.DeleteMeasurementPoint;
import de.syretro.pinchpilotapp.result.base.view.list.domain.LoadResultList;
import de.syretro.pinchpilotapp.result.filter.domain.usecase.LoadFilters;
import de.syretro.pinchpilotapp.result.filter.domain.usecase.RemoveFilter;
import de.syretro.pinchpilotapp.result.filter.domain.usecase.UpdateFilter;
import de.syretro.pinchpilotapp.result.filter.view.ResultFilterContract;
import de.syretro.pinchpilotapp.result.filter.view.ResultFilterPresenter;
import de.syretro.pinchpilotapp.result.filter.view.ResultFilterView;
import de.syretro.pinchpilotapp.services.file.AndroidFileSharer;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.DTReferenceWatcher;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;
import de.syretro.pinchpilotapp.utilities.HtmlHelper;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;
import de.syretro.pinchpilotapp.utilities.ResultTableInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Displays the measurement data and enable actions on measurement results.
 *
 * @see ResultContract.Presenter
 * @see FragmentActivity
 */
public class ResultFragment extends Fragment implements ResultContract.View {

    /**
     * Key for the chart zoom in the fragment's arguments bundle. onStop writes it and onCreateView
     * reads it, so a fragment recreated with the same arguments reopens at the same zoom.
     */
    private static final String ZOOM_KEY = "zoom_level";

    /**
     * Milliseconds a chart gesture must last before dragging is switched on. A gesture that ends
     * sooner cancels the pending runnable. For example, a 100 ms swipe never pans, while in a 300
     * ms touch dragging turns on at 250 ms.
     */
    private static final Long CHART_PANNING_DELAY = 250L;

    @SuppressWarnings("FieldCanBeLocal")
    private final String TAG = "ResultFragment";

    private LineChart mResultChart;

    private ViewGroup mResultListBox;

    private ViewGroup mResultDetailsBox;

    private TextView mTimeLabel;

    private TextView mFailMessageLabel;

    /**
     * Stays null until onActivityCreated runs, because it wraps a view that exists only after
     * inflation and needs a context.
     */
    private PassedLabelDecorator mPassedLabel;

    private ExpandableListView mResultListView;

    /**
     * Null until showResultList builds it. updateResultList uses that null to choose between
     * refreshing and building. updateResultListForResult uses it without a check, so a list must
     * have been shown before a single result is shown.
     */
    private MeasurementExpandableListAdapter mResultListAdapter;

    /**
     * Starts as the layout's table and is replaced by whatever ResultTableInitializer.setTable
     * returns each time a result is drawn.
     */
    private TableLayout mResultTable;

    private ResultContract.Presenter mPresenter;

    private ResultFilterContract.View mFilterView;

    private ImageButton mInfoButton;

    private ImageButton mExportPPDXButton;

    private ImageButton mExportPDFButton;

    /**
     * Built in onActivityCreated and passed to the presenter when the info button is hit.
     */
    private ResourceProvider mResourceProvider;

    private ForceChart mForceChart;

    /**
     * Created in onCreateView on the UI thread, so runnables it posts later touch the chart on
     * that same thread.
     */
    private Handler mHandler;

    /**
     * Replaced at each chart gesture start. Gesture end and onPause remove it from the handler and
     * clear it, so it cannot enable dragging after the touch or while the fragment is paused.
     */
    private Runnable mEnablePanning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_result_page, container, false);

        PlotZoom zoomLevel = null;

        // Restore zoom level when stopping and reactivating this fragment.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ZOOM_KEY)) {
                zoomLevel = args.getParcelable(ZOOM_KEY);
            }
        }

        // Must run before the zoom is applied, since this is where mForceChart is created.
        initializeViews(root);

        if (zoomLevel != null && mForceChart != null) {
            mForceChart.setZoomLevel(zoomLevel);
        }
        // Created after the views exist; the chart gesture listener posts to it.
        mHandler = new Handler();
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getContext() != null) {
            if (getView() != null) {
                // getView is the root returned from onCreateView; the decorator wraps its
                // okTextView.
                mPassedLabel = new PassedLabelDecorator((TextView) getView().findViewById(R.id.okTextView), getContext());
            }
            mResourceProvider = new ResourceProvider(getContext());
        } else {
            CLog.e(TAG, new Throwable("Error in accessing context. Fragment has none."));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Reports this screen to analytics under TAG as its name.
            FirebaseAnalytics.getInstance(getActivity().getBaseContext()).setCurrentScreen(getActivity(), TAG, null);
        }

        // Paired with mFilterView.stop in onStop, so the filter view runs only while the fragment
        // is started.
        mFilterView.start();

        // Listeners are set on every start; each call replaces the previous listener, so restarts
        // do not stack duplicate handlers.
        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoButtonHit();
            }
        });

        mExportPPDXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The presenter handles the export. The exportPPDX and exportPDF callbacks below
                // only build a file name and pass it back to it.
                mPresenter.processPpdxExport();
            }
        });

        mExportPDFButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPresenter.processPdfExport();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stop in onPause, so the presenter drives the view only while the fragment is
        // resumed.
        mPresenter.start();
    }

    @Override
    public void onPause() {
        mPresenter.stop();
        if (mForceChart != null) {
            // Keeps the current zoom inside ForceChart so that onStop can copy it into the
            // arguments.
            mForceChart.saveZoomLevel();
        }
        if (mEnablePanning != null) {
            // Cancels a pending enable-panning runnable so it cannot fire after the fragment is
            // paused.
            mHandler.removeCallbacks(mEnablePanning);
            mEnablePanning = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // If the fragment was created without an arguments bundle, the zoom is not kept across a
        // restart.
        if (getArguments() != null && mForceChart != null) {
            // Save chart zoom level to re-open the same page with the same zoom level.
            getArguments().putParcelable(ZOOM_KEY, mForceChart.getZoomLevel());
        }
        mFilterView.stop();
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.d(TAG, "onDestroy:");
        // Detaches the gesture listener, whose anonymous class holds a reference to this fragment,
        // from the chart.
        mResultChart.setOnChartGestureListener(null);
        mPresenter = null;
        mForceChart.closeChart();
        mFilterView = null;
        DTReferenceWatcher.watchReference(getActivity(), this);
    }

    @Override
    public void showMeasurementResult(StoredSequence result) {
        updateResultListForResult(result.getDatabaseId());
        showResult(result);
    }

    @Override
    public void showQuickMeasurementResult(StoredSequence result) {
        if (getContext() == null) {
            CLog.e(TAG, new Throwable("Tried to access fragment, without valid context"));
            return;
        }

        mResultListBox.setVisibility(View.VISIBLE);

        updateResultListForResult(result.getDatabaseId());

        initializeChart(result);

        mPassedLabel.setLabelAccordingToResult(result.isPassed());

        showMeasurementObject(result);

        setFailMessage(result);

        mResultTable = ResultTableInitializer.setTable(result.getSingleMeasurements(), result.getMeanMeasurement(), getContext(), mTimeLabel);
    }

    @Override
    public void showActiveMeasurement(ActiveSequence measurement, boolean isLive) {
        if (getContext() == null) {
            CLog.e(TAG, new Throwable("Tried to access fragment, without valid context"));
            return;
        }

        if (measurement.getSingleMeasurements() != null) {
            showMeasurementObject(measurement);
        }
        resetChartData();
        mResultListBox.setVisibility(View.GONE);
        hideDetailButtons();

        if (mResultChart.getData() == null) {
            initializeChart(measurement);
        }

        // While live, the table shows only checked single measurements. For example, with three
        // measurements where the second is unchecked, the table rows come from the first and
        // third.
        if (isLive) {
            List<SingleMeasurement> newList = new ArrayList<>();

            for (SingleMeasurement singleMeasurement : measurement.getSingleMeasurements()) {
                if (singleMeasurement.isChecked()) {
                    newList.add(singleMeasurement);
                }
            }
            mResultTable = ResultTableInitializer.setTable(newList, measurement.getMeanMeasurement(), getContext(), mTimeLabel);
            setFailMessage(measurement);
            mPassedLabel.showLiveLabel();
        } else {
            // When not live, showLabel goes through showResult, which shows the detail buttons
            // again after hideDetailButtons hid them above.
            showLabel(measurement);
        }
    }

    @Override
    public void updateActiveMeasurement(float value, int position, ArrayList<Entry> data) {
        updateLiveChart(value, position, data);
    }

    @Override
    public void setPresenter(ResultContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showNotAvailableFeedback() {
        // Falls back to a log line when there is no view to post the feedback message on.
        if (getView() != null) {
            FeedbackMessage.post(getView(), getString(R.string.not_available));
        } else {
            CLog.i(TAG, getString(R.string.not_available));
        }
    }

    @Override
    public void showNoDataAvailable() {
        mTimeLabel.setText(getString(R.string.nothing_to_write));
        mResultTable.setVisibility(View.INVISIBLE);
        mFailMessageLabel.setVisibility(View.INVISIBLE);
        mPassedLabel.setLabelAccordingToResult(MeasurementResultType.NOT_TESTED);
        mResultListBox.setVisibility(View.VISIBLE);
        mForceChart.resetChartData();
    }

    @Override
    public void shareMultipleFiles(ArrayList<File> fleNames) {
        if (getContext() == null) return;
        File folder = FileOperationHelper.getTemporarySharingDirectory(getContext());
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : fleNames) {
            File fileToShare = new File(folder, file.getPath());
            if (fileToShare.exists()) {
                Uri uri = FileOperationHelper.getUriForFile(getContext(), fileToShare);
                uris.add(uri);
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // setFlags replaces all flags with the read grant, so the receiving app can open the
        // content URIs.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("application/pdf");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(intent, "Send multiple reports"));
    }

    @Override
    public void showEmptyResultList() {
        if (mResultListAdapter != null) {
            mResultListAdapter.notifyDataSetChanged();
        }
        mResultDetailsBox.setVisibility(View.GONE);
    }

    @Override
    public void showResultList(List<InspectionGroup> dataHeader,
                               LinkedHashMap<Long, List<MeasurementPoint>> dataChild,
                               long id) {
        mResultListView.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            mResultListAdapter = new MeasurementExpandableListAdapter(getContext(), dataHeader, dataChild, id);
            mResultListView.setAdapter(mResultListAdapter);
            mResultListAdapter.setExpandableListListener(new MeasurementListListener() {

                @Override
                public void onItemDelete(long id) {
                    askDelete(id);
                }

                @Override
                public void onMultiShare(InspectionGroup header) {
                    mPresenter.shareMultipleMeasurements(header);
                }

                @Override
                public void onItemSelected(long id) {
                    mPresenter.setSelectedMeasurement(id);
                }

            });
        } else {
            // Without a context nothing is shown; the error log just records whether a presenter
            // was present.
            if (mPresenter != null) {
                CLog.e(TAG, new Throwable("Crash 1.0.3, Localization with Context==null" + mPresenter.toString()));
            } else {
                CLog.e(TAG, new Throwable("Crash 1.0.3, Localization with Context==null and mPresenter == null"));
            }
        }
    }

    @Override
    public void updateResultList(List<InspectionGroup> dataHeader,
                                 LinkedHashMap<Long, List<MeasurementPoint>> dataChild,
                                 long id) {
        if (mResultListAdapter != null) {
            mResultListAdapter.notifyDataSetChanged();

            // Both must be non-empty. For example, one header with an empty child map leaves the
            // details box unchanged, and in this branch the box is never hidden.
            if (dataHeader.size() > 0 && dataChild.size() > 0) {
                mResultDetailsBox.setVisibility(View.VISIBLE);
            }
        } else {
            if (dataHeader.size() > 0 && dataChild.size() > 0) {
                showResultList(dataHeader, dataChild, id);
            } else {
                showEmptyResultList();
            }
        }
    }

    @Override
    public void showAdditionalInfo(ResultInfo resultInfo) {
        if (getContext() == null) return;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_result_info, null);

        writeDialogLine(resultInfo.getObject(), R.id.objectNameLabel, R.id.objectNameValue, mView);
        writeDialogLine(resultInfo.getObjectDescription(), R.id.objectDescriptionLabel, R.id.objectDescriptionValue, mView);
        writeDialogLine(resultInfo.getLocation(), R.id.pointNameLabel, R.id.pointNameValue, mView);
        writeDialogLine(resultInfo.getGuideline(), R.id.guidelineNameLabel, R.id.guidelineNameValue, mView);
        writeDialogLine(resultInfo.getOperator(), R.id.operatorNameLabel, R.id.operatorLabelValue, mView);
        writeDialogLine(resultInfo.getOpeningWidth(), R.id.openingWidthLabel, R.id.openingWidthValue, mView);

        mBuilder.setView(mView);

        mBuilder.setPositiveButton(R.string.confirm_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mBuilder.create();

        mBuilder.show();
    }

    @Override
    public void exportPDF(final StoredSequence storedSequence) {
        if (getContext() == null) {
            CLog.e(TAG, new Throwable("Could not export PDF because context is null"));
            return;
        }
        String name = FileOperationHelper.generateFileNameForSequence(storedSequence, ".pdf");
        File newFile = new File(name);
        mPresenter.sharePdfForSelectedMeasurement(newFile);
    }

    @Override
    public void exportPPDX(final StoredSequence storedSequence) {
        if (getContext() == null) {
            CLog.e(TAG, new Throwable("Could not export PPDX because context is null"));
            return;
        }
        String name = FileOperationHelper.generateFileNameForSequence(storedSequence, ".ppdx");
        File newFile = new File(name);
        mPresenter.sharePpdxForSelectedMeasurement(newFile);
    }

    /**
     * Throws IllegalStateException when the fragment is not attached. The host activity is cast to
     * ReportCreator and ReportSharer, so it must implement both or a ClassCastException follows.
     * Both presenters are built here once per view creation.
     */
    private void initializeViews(View root) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException();
        }
        mResultListBox = root.findViewById(R.id.resultMeasurementListBox);
        mResultDetailsBox = root.findViewById(R.id.resultMeasurementDetailBox);
        mResultTable = root.findViewById(R.id.layout_result_table);
        mResultTable.setVisibility(View.INVISIBLE);
        mTimeLabel = root.findViewById(R.id.timeLabel);
        mResultChart = root.findViewById(R.id.measurement_chart);
        mForceChart = new ForceChart(mResultChart);
        mFailMessageLabel = root.findViewById(R.id.failMessageLabel);
        ViewGroup filterContainer = root.findViewById(R.id.filterContainer);
        mResultListView = root.findViewById(R.id.result_list);
        mInfoButton = root.findViewById(R.id.resultInfoButton);
        mExportPPDXButton = root.findViewById(R.id.exportPPDXButton);
        mExportPDFButton = root.findViewById(R.id.exportPDFButton);

        ReportCreator reportCreator = (ReportCreator) activity;

        DAODataSource dataSource = DAODataSource.getInstance(getContext());

        mFilterView = new ResultFilterView(filterContainer, filterContainer.getLayoutParams(), activity);

        // The filter presenter attaches itself to the filter view.
        new ResultFilterPresenter(
                new LoadFilters(ResultCache.getInstance()),
                new UpdateFilter(ResultCache.getInstance()),
                new RemoveFilter(ResultCache.getInstance()),
                UseCaseHandler.getInstance(),
                mFilterView);

        ExtendedUseCaseHandler extendedUseCaseHandler = ExtendedUseCaseHandler.getInstance();
        // The presenter gets this fragment as its view. The LoadMeasurement, LoadResultList,
        // DeleteMeasurementPoint and LoadFilters use cases all share the ResultCache singleton
        // with it.
        mPresenter = new ResultPresenter(
                extendedUseCaseHandler,
                new LoadMeasurement(dataSource, ResultCache.getInstance(), MeasurementValueCache.getInstance()),
                new LoadActiveMeasurement(MeasurementValueCache.getInstance(), MeasurementSequenceCache.getInstance()),
                new UpdateLiveMeasurement(MeasurementValueCache.getInstance(), MeasurementSequenceCache.getInstance()),
                new LoadResultList(dataSource, ResultCache.getInstance()),
                new DeleteMeasurementPoint(dataSource, ResultCache.getInstance()),
                new SharePPDXForResult(dataSource, new AndroidFileSharer(getActivity())),
                new ShareReport(dataSource, (ReportSharer) getActivity()),
                new BulkLoadRenderedReports(dataSource, reportCreator),
                ResultCache.getInstance(),
                this);
    }

    private void infoButtonHit() {
        // Passes the resource provider built in onActivityCreated to the presenter; the presenter
        // then calls showAdditionalInfo.
        mPresenter.processInfoButtonHit(mResourceProvider);
    }

    private void writeDialogLine(@Nullable String value, int idText, int idValue, View view) {
        // A null or empty value hides both label and value. Otherwise only the value text is set,
        // and the label keeps its text from the layout.
        if (value == null || value.isEmpty()) {
            TextView mLabel = view.findViewById(idText);
            TextView mValue = view.findViewById(idValue);

            mLabel.setVisibility(View.GONE);
            mValue.setVisibility(View.GONE);
        } else {
            TextView mValue = view.findViewById(idValue);
            mValue.setText(value);
        }
    }

    /**
     * Draws in a fixed order: chart, pass label, detail buttons, date line, fail text, then the
     * table. The table goes last because setTable also receives mTimeLabel.
     */
    private void showResult(final MeasurementSequenceBase result) {
        initializeChart(result);
        mPassedLabel.setLabelAccordingToResult(result.isPassed());
        showDetailButtons();
        showMeasurementObject(result);
        setFailMessage(result);
        mResultTable = ResultTableInitializer.setTable(result.getSingleMeasurements(), result.getMeanMeasurement(), getContext(), mTimeLabel);
    }

    /**
     * Marks the id selected, expands its group and scrolls to one past the group's flat position,
     * which is the group's first child row. For example, a header at flat position 5 scrolls to 6.
     * An unknown id (-1) is logged and only the adapter refresh runs.
     */
    private void updateResultListForResult(long id) {
        mResultListBox.setVisibility(View.VISIBLE);
        mResultListAdapter.setSelected(id);
        int position = mResultListAdapter.getGroupPositionForMeasurementPointId(id);
        if (position >= 0) {
            mResultListView.expandGroup(position);
            mResultListView.smoothScrollToPosition(mResultListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position)) + 1);
        } else {
            CLog.e(TAG, new Throwable("Group position for id=" + id + " not found."));
        }
        mResultListAdapter.notifyDataSetChanged();
    }

    private void setFailMessage(@NonNull MeasurementSequenceBase result) {
        // OK and NOT_TESTED hide the text and NOT_OK shows it rendered from HTML. Any other value
        // leaves the label as it was, because the switch has no default.
        switch (result.isPassed()) {
            case OK:
            case NOT_TESTED:
                mFailMessageLabel.setVisibility(View.GONE);
                break;
            case NOT_OK:
                mFailMessageLabel.setVisibility(View.VISIBLE);
                mFailMessageLabel.setText(HtmlHelper.fromHtml(getFailMessage(result)));
                break;
        }
    }

    /**
     * Builds one line per grouped failure, as "(indices) :message". Negative indices stand for the
     * mean measurement and the others are shown 1-based. For example, indices [0, 2, -1] give
     * "(1,3," plus the mean short title, and the last comma then becomes ") :".
     */
    private String getFailMessage(MeasurementSequenceBase result) {
        List<FailMessageViewData> viewData = new ArrayList<>();
        for (SingleMeasurement measurement : result.getSingleMeasurements()) {
            getFailMessagesForResults(measurement, viewData);
        }
        ForceMeasurement meanMeasurement = result.getMeanMeasurement();
        if (meanMeasurement != null) {
            getFailMessagesForResults(meanMeasurement, viewData);
        }

        StringBuilder builder = new StringBuilder();
        for (FailMessageViewData data : viewData) {
            // A single null entry makes the whole text the no-message string, dropping any lines
            // already built.
            if (data == null) {
                return getString(R.string.no_message);
            }
            builder.append("(");
            for (Integer index : data.getIndices()) {
                if (index < 0) {
                    builder.append(getString(R.string.mean_title_short));
                } else {
                    builder.append(index + 1);
                }
                builder.append(",");
            }
            // Replaces the trailing comma left by the index loop with the closing parenthesis and
            // separator.
            int commaIndex = builder.lastIndexOf(",");
            builder.replace(commaIndex, commaIndex + 1, ") :");

            if (data.getMessage() == RuleFailMessage.ParamLimitFailed) {
                // Limit failures use a format string filled with the parameter's unit. Without a
                // context, that line keeps only its "(...) :" prefix.
                if (getContext() != null) {
                    builder.append(String.format(
                            getString(RuleFailMessage.getStringId(data.getMessage())),
                            ParameterType.getUnitForReport(data.getParameterType(), getContext())));
                } else {
                    CLog.e(TAG, new Throwable("getFailMessage: failed to create failmessage because of missing context"));
                }
            } else {
                builder.append(getString(RuleFailMessage.getStringId(data.getMessage())));
            }
            //add new row
            builder.append("\n");
        }

        //remove last newline character
        int lastCharIndex = builder.lastIndexOf("\n");
        // Drops the final newline. If there were no failures the builder is empty, lastIndexOf
        // returns -1, and "" is returned.
        if (lastCharIndex >= 0) {
            builder.replace(lastCharIndex, lastCharIndex + 1, "");
        }

        return builder.toString();
    }

    private void getFailMessagesForResults(ForceMeasurement result, List<FailMessageViewData> messages) {
        // Merges failing results that have the same fail message and the same parameter type,
        // compared with ==, into one entry that collects their measurement indices. Results that
        // passed or have no fail message are skipped. For example, failures at indices 0 and 2
        // with the same message and parameter end up as one entry with [0, 2].
        for (MeasurementResult measurementResult : result.getResults()) {
            if (!measurementResult.isPassed() && measurementResult.getFailMessage() != null) {
                boolean first = true;
                for (FailMessageViewData message : messages) {
                    if (message.getMessage() == measurementResult.getFailMessage()
                            && message.getParameterType() == measurementResult.getType().getParam()) {
                        message.getIndices().add(measurementResult.getMeasurementIndex());
                        first = false;
                        break;
                    }
                }
                if (first) {
                    messages.add(new FailMessageViewData(measurementResult.getFailMessage(),
                            measurementResult.getType().getParam(),
                            measurementResult.getMeasurementIndex()));
                }
            }
        }
    }

    private void showMeasurementObject(final MeasurementSequenceBase result) {
        // The date and time come from the first single measurement. An empty list shows the
        // nothing-to-write text and logs an error.
        if (result.getSingleMeasurements().size() > 0) {
            mTimeLabel.setText(String.format(getString(R.string.date_time_label),
                    result.getSingleMeasurements().get(0).getMeasureDate(), result.getSingleMeasurements().get(0).getMeasureTime()));
        } else {
            mTimeLabel.setText(getString(R.string.nothing_to_write));
            CLog.e(TAG, new Throwable("Tried to show measurement object in result without available finished measurement"));
        }
    }

    private void initializeChart(MeasurementSequenceBase result) {
        // Each call installs a new gesture listener that replaces the previous one.
        mForceChart.initializeChart(result, getContext());
        mResultChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent motionEvent, ChartTouchListener.ChartGesture gesture) {
                CLog.d("ChartGesture", "Gesture start: " + motionEvent.toString() + "Last Gesture: " + gesture.toString());
                // Dragging is enabled only if the gesture is still running after
                // CHART_PANNING_DELAY.
                mEnablePanning = new Runnable() {
                    @Override
                    public void run() {
                        CLog.d("ChartGesture", "Enable Panning");
                        mResultChart.setDragEnabled(true);
                    }
                };
                mHandler.postDelayed(mEnablePanning, CHART_PANNING_DELAY);
            }

            @Override
            public void onChartGestureEnd(MotionEvent motionEvent, ChartTouchListener.ChartGesture gesture) {
                CLog.d("ChartGesture", "Gesture end: " + motionEvent.toString() + "Last Gesture: " + gesture.toString());
                if (mEnablePanning != null) {
                    mHandler.removeCallbacks(mEnablePanning);
                    mEnablePanning = null;
                }
                // Dragging turns off at the end of every gesture, so each new pan has to wait out
                // the delay again.
                mResultChart.setDragEnabled(false);
            }

            @Override
            public void onChartLongPressed(MotionEvent motionEvent) {
                CLog.d("ChartGesture", "Long Press: " + motionEvent.toString());
            }

            @Override
            public void onChartDoubleTapped(MotionEvent motionEvent) {
                CLog.d("ChartGesture", "Double tap: " + motionEvent.toString());
                CLog.d("ChartGesture", "Scale Value x:" + mResultChart.getScaleX());
                // getScaleX is the chart view's own x scale. Above 5, the zoom level that
                // ForceChart currently reports is applied again.
                if (mResultChart.getScaleX() > 5f) {
                    mForceChart.setZoomLevel(mForceChart.getZoomLevel());
                }
            }

            @Override
            public void onChartSingleTapped(MotionEvent motionEvent) {
                CLog.d("ChartGesture", "Single tap: " + motionEvent.toString());
            }

            @Override
            public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                CLog.d("ChartGesture", "On Fling");
            }

            @Override
            public void onChartScale(MotionEvent motionEvent, float v, float v1) {
                CLog.d("ChartGesture", "Scale: " + motionEvent.toString() + " Scale X: " + v + " Scale Y: " + v1);
            }

            @Override
            public void onChartTranslate(MotionEvent motionEvent, float v, float v1) {
                CLog.d("ChartGesture", "Translate Chart: " + motionEvent.toString());
            }
        });
    }

    private void resetChartData() {
        mForceChart.resetChartData();
    }

    private void askDelete(final long id) {
        // The measurement is deleted only through the presenter from the positive button; the
        // negative button has no listener and just closes the dialog.
        if (getContext() == null) {
            CLog.e(TAG, new Throwable("No context for dialog"));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.delete);

        builder.setMessage(getString(R.string.delete_measurement));

        builder.setPositiveButton(getString(R.string.dialog_positive),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.deleteMeasurement(id);
                    }
                });

        builder.setNegativeButton(getString(R.string.dialog_negative), null);
        builder.create().show();

    }

    private void showLabel(final ActiveSequence measurement) {
        // showResult already sets the label and fail text from the same measurement; these two
        // calls set them again after it.
        showResult(measurement);
        mPassedLabel.setLabelAccordingToResult(measurement.isPassed());
        setFailMessage(measurement);
    }


    private void updateLiveChart(float value, int position, ArrayList<Entry> data) {
        // Passes the current context to ForceChart together with the new point.
        mForceChart.updateLiveChart(value, position, data, getContext());
    }

    private void hideDetailButtons() {
        // Hidden while a measurement is active; showDetailButtons restores all three.
        mExportPDFButton.setVisibility(View.GONE);
        mExportPPDXButton.setVisibility(View.GONE);
        mInfoButton.setVisibility(View.GONE);
    }

    private void showDetailButtons() {
        mExportPDFButton.setVisibility(View.VISIBLE);
        mExportPPDXButton.setVisibility(View.VISIBLE);
        mInfoButton.setVisibility(View.VISIBLE);
    }
}
