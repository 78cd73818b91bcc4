/*
 * Runs the app's main screen: a three-page tab pager, a measurement control bar, a settings button
 * and the Bluetooth device connection. onCreate creates the shared caches, the BLE service and
 * scan managers, the home presenter and the measurement-control use cases, and the lifecycle
 * methods start and stop them together. onResume starts the home presenter and the control
 * presenter for the current tab; onPause saves preferences and stops both; onDestroy releases the
 * Bluetooth service unless only the configuration is changing. Results from child activities,
 * barcode scans and permission requests arrive through onActivityResult and
 * onRequestPermissionsResult and are passed to use cases or presenters, while report creation and
 * sharing are offered through the ReportCreator and ReportSharer methods.
 */
package de.syretro.pinchpilotapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.connection.interfaces.BLEDevicePresenterProvider;
import de.syretro.pinchpilotapp.device.connection.usecase.Disconnect;
import de.syretro.pinchpilotapp.device.connection.usecase.InitializeConnection;
import de.syretro.pinchpilotapp.device.connection.views.BLEDeviceDetailPresenter;
import de.syretro.pinchpilotapp.device.connection.views.BLEDeviceDetailView;
import de.syretro.pinchpilotapp.device.scan.BLEDeviceListActivity;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.base.view.MeasurementFragment;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.CheckForAutoStop;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.CheckIfMeasurementIsSaved;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.DiscardSingleMeasurement;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.GeneratePPDXFile;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.GetControlButtonEnvironment;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.LoadActiveMeasurement;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.SaveMeasurement;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.StartMeasurement;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.StopMeasurement;
import de.syretro.pinchpilotapp.measurement.control.view.CurrentTabNavigator;
import de.syretro.pinchpilotapp.measurement.control.view.MeasurementControlPresenter;
import de.syretro.pinchpilotapp.measurement.control.view.MeasurementControlView;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.LoadUutFromScan;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.SelectUUTById;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.report.ReportCreator;
import de.syretro.pinchpilotapp.report.ReportSharer;
import de.syretro.pinchpilotapp.report.domain.usecase.CreatePDF;
import de.syretro.pinchpilotapp.report.preferences.ReportPreferenceCache;
import de.syretro.pinchpilotapp.report.view.ReportFragment;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.view.ResultFragment;
import de.syretro.pinchpilotapp.services.audio.SoundPlayer;
import de.syretro.pinchpilotapp.services.barcode.BarCodeIntentIntegrator;
import de.syretro.pinchpilotapp.services.barcode.BarCodeIntentResult;
import de.syretro.pinchpilotapp.services.connection.BLEServiceManager;
import de.syretro.pinchpilotapp.services.pdf.PDFJobState;
import de.syretro.pinchpilotapp.services.pdf.PDFService;
import de.syretro.pinchpilotapp.services.scan.BLEScanManager;
import de.syretro.pinchpilotapp.settings.SettingsActivity;
import de.syretro.pinchpilotapp.settings.closure.EditClosureFragment;
import de.syretro.pinchpilotapp.utilities.ApplicationFilePath;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;
import de.syretro.pinchpilotapp.utilities.NumberFormatter;
import de.syretro.pinchpilotapp.utilities.permissions.BLEPermissionHandler;
import de.syretro.pinchpilotapp.utilities.permissions.FilePermissionHandler;
import de.syretro.pinchpilotapp.utilities.view.TabbedPageAdapter;

import java.io.File;

/**
 * One instance is the callback target for the tab navigator, the BLE permission scan check, the
 * home presenter and the device-detail view, which ties those parts to this activity's lifecycle.
 */
public class HomeActivity extends AppCompatActivity implements BLEDevicePresenterProvider,
        CurrentTabNavigator.TabListener,
        ReportCreator, ReportSharer, HomeContract.View, BLEPermissionHandler.ScanCallback {

    private static final String TAG = "HomeActivity";
    /**
     * Width in dp below which the tab adapter's flag is set; for example a 1080 px wide screen at
     * density 2.625 is about 411 dp, which is under 500, so the flag passed to TabbedPageAdapter
     * is true.
     */
    private static final int LAYOUT_LEAST_WIDTH_FOR_TAB_TEXT = 500;
    /**
     * Bundle key under which the current tab index survives recreation; written in
     * onSaveInstanceState and read in onCreate.
     */
    private static final String CURRENT_TAB_KEY = "curTab";

    /**
     * Request code for the settings screen; onActivityResult has no case for it, so its result
     * only reaches the default logging branch.
     */
    private static final int START_SETTINGS_REQ = 3;

    /**
     * Process-wide singletons that are also handed to the presenters and use cases built here, so
     * they all work on the same cached state.
     */
    private final MeasurementPreferenceCache mMeasurementPreferenceCache = MeasurementPreferenceCache.getInstance();
    private final ReportPreferenceCache mReportPreferenceCache = ReportPreferenceCache.getInstance();
    private final DeviceDataCache mDeviceDataCache = DeviceDataCache.getInstance();
    private final DeviceScanCache mDeviceScanCache = DeviceScanCache.getInstance();

    private CurrentTabNavigator mCurrentTabNavigator;
    private SoundPlayer mPlayer;
    private BLEServiceManager mBleServiceManager;
    /**
     * Replaced on every getPresenter call; device scan results and startBLEScan reach only the
     * latest instance, and onDestroy clears it.
     */
    private BLEDeviceDetailPresenter mBleDeviceDetailPresenter;
    private MeasurementControlPresenter mMeasControlPresenter;
    private ImageButton mSettingsButton;
    private BLEScanManager mBLEScanManager;
    /**
     * Filled by HomePresenter's constructor through setPresenter rather than assigned directly in
     * onCreate.
     */
    private HomeContract.Presenter mHomePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CLog.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // Locale, app file directory and measurement preferences are set before the layout,
        // presenters and use cases below are created.
        NumberFormatter.setLocale(this);
        ApplicationFilePath.getInstance().setFilePath(getApplicationContext().getFilesDir());
        mMeasurementPreferenceCache.loadPreferences(this);

        // A fresh launch starts on tab 0; after recreation the saved index brings back the tab
        // that was shown before.
        int currentTab = 0;

        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(CURRENT_TAB_KEY);
        }

        setContentView(R.layout.activity_home);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            try {
                actionBar.setTitle("");
            } catch (NullPointerException ex) {
                CLog.e(TAG, new Throwable("Could not set Title, getActionBar() returns null"));
            }
        }

        // The manager must exist before setupMeasurementControl, whose start and stop use cases
        // receive it.
        if (mBleServiceManager == null) {
            mBleServiceManager = new BLEServiceManager(this);
        }

        mSettingsButton = findViewById(R.id.settingsButton);

        ViewPager tabContainer = findViewById(R.id.tabContainer);
        setupViewPager(tabContainer);

        mBLEScanManager = new BLEScanManager(this);

        // The presenter's constructor calls setPresenter on this view, which fills mHomePresenter;
        // that must happen before onResume calls mHomePresenter.start().
        new HomePresenter(mMeasurementPreferenceCache, mDeviceDataCache, this);

        // The navigator gets the restored index now, but its listener is only attached in
        // onResume.
        CurrentTabNavigator tabNavigator = new CurrentTabNavigator(tabContainer, currentTab);
        mCurrentTabNavigator = tabNavigator;

        // The sound player starts disabled; onStart enables it from the audio preference.
        mPlayer = new SoundPlayer(this, false);

        // Must come after mPlayer and mBleServiceManager are created, since both are passed into
        // the control presenter and its use cases.
        setupMeasurementControl();

        // The service is bound here only if it is already running, so a recreated activity
        // reattaches to it; no service is started here, and without Bluetooth permission only an
        // error is logged.
        if (BLEPermissionHandler.checkBluetoothPermission(this)) {
            if (BLEServiceManager.isServiceRunning()) {
                mBleServiceManager.doBindService();
            }
        } else {
            CLog.e(TAG, new Throwable("onCreate: Bluetooth permissions not granted"));
        }
    }

    private void setupViewPager(ViewPager container) {
        //Find Screen Size
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Computed from the current width in pixels divided by density, so the dp value depends on
        // orientation.
        float smallestWidthDP = metrics.widthPixels / metrics.density;

        TabbedPageAdapter adapter = new TabbedPageAdapter(getSupportFragmentManager(), smallestWidthDP < LAYOUT_LEAST_WIDTH_FOR_TAB_TEXT);

        // The order of addFragment calls fixes the tab indexes (0 measurement, 1 results, 2
        // report), and the saved tab index refers to this order.
        adapter.addFragment(new MeasurementFragment(), getString(R.string.tab_header_measurement), getDrawable(R.drawable.ic_tab_measurement_icon));
        adapter.addFragment(new ResultFragment(), getString(R.string.tab_header_results), getDrawable(R.drawable.ic_tab_result_icon));
        adapter.addFragment(new ReportFragment(), getString(R.string.tab_header_reporting), getDrawable(R.drawable.ic_tab_report_icon));

        container.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        if (tabLayout != null) {
            // setupWithViewPager builds the tabs from the adapter, so icons can then be set by the
            // same index the adapter uses.
            tabLayout.setupWithViewPager(container);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setIcon(adapter.getIconAt(i));
                }
            }
        } else {
            CLog.e(TAG, new NullPointerException("onCreate: tabLayout view resource item not found"));
            // Without the tab layout the activity cannot show its pages, so it finishes.
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_TAB_KEY, mCurrentTabNavigator.getCurrentTabIndex());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Preferences are reloaded on every start, so changes made in the settings screen take
        // effect when the user returns.
        mMeasurementPreferenceCache.loadPreferences(this);
        mReportPreferenceCache.loadPreferences(this);

        CLog.i(TAG, "onStart: blockNumber = " + mMeasurementPreferenceCache.getPreferences().getBlockNumber());
        CLog.i(TAG, "onStart: dataRate = " + mMeasurementPreferenceCache.getPreferences().getDataRate());
        CLog.i(TAG, "Locale is:" + mReportPreferenceCache.getLocale().toString());

        // Sound follows the audio preference that was just reloaded.
        mPlayer.setEnabled(mMeasurementPreferenceCache.getPreferences().isAudioEnabled());
    }

    @Override
    protected void onResume() {
        super.onResume();

        CLog.i(TAG, "onResume");
        // Starting the home presenter cancels any auto power-off disconnect that the last onPause
        // scheduled.
        mHomePresenter.start();

        if (mReportPreferenceCache != null) {
            mReportPreferenceCache.loadPreferences(this);
        }

        // The current tab is applied once before the listener is attached, so the control
        // presenter matches the visible page after resume; later tab changes arrive through the
        // listener.
        tabChanged(mCurrentTabNavigator.getCurrentTabType());
        mCurrentTabNavigator.setListener(this);

        // The click listener is set here and cleared in onPause, so settings can only be opened
        // while the activity is resumed.
        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSettingsActivity();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        CLog.i(TAG, "onPause");

        // Both preference caches are written back on every pause.
        if (mMeasurementPreferenceCache != null) {
            mMeasurementPreferenceCache.savePreferences(this);
        }

        if (mReportPreferenceCache != null) {
            mReportPreferenceCache.savePreferences(this);
        }

        // The control presenter is stopped whatever tab is shown; onResume restarts it through
        // tabChanged if the tab calls for it.
        mMeasControlPresenter.stop();

        mCurrentTabNavigator.removeListener(this);

        mSettingsButton.setOnClickListener(null);
        // Stopping the home presenter schedules the Bluetooth disconnect after the configured auto
        // power-off time, if one is set.
        mHomePresenter.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CLog.i(TAG, "onDestroy");

        mBleDeviceDetailPresenter = null;

        if (mBLEScanManager != null) {
            mBLEScanManager.stop();
        }

        // On a configuration change such as a rotation, the connection and binding are kept for
        // the new instance; otherwise the device is disconnected and the service unbound.
        if (!isChangingConfigurations()) {
            mBleServiceManager.disconnect();
            mBleServiceManager.doUnbindService();
        }

        // The service is stopped only when the activity is finishing; if the system destroys the
        // activity for another reason, the service is unbound but not stopped here.
        if (this.isFinishing() && !isChangingConfigurations()) {
            CLog.d(TAG, "Stop Service because all data classes are destroyed.");

            Intent bleService = new Intent(this, BLEServiceManager.SERVICE_CLASS);
            stopService(bleService);
        }

        if (mBleServiceManager != null && !isChangingConfigurations()) {
            // The manager is finished and dropped only outside configuration changes, matching the
            // unbind above.
            mBleServiceManager.finish();
            mBleServiceManager = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Closure editing returns the selected unit's key.
            case EditClosureFragment.ADD_DUT_REQ:
                handleLoadUUTResult(resultCode, data);
                break;

            case IntentIntegrator.REQUEST_CODE:
                // A null parse result or null contents shows the invalid-barcode message, and no
                // use case runs.
                BarCodeIntentResult barCodeIntentResult = BarCodeIntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if ((barCodeIntentResult == null) || (barCodeIntentResult.getContents() == null)) {
                    FeedbackMessage.postLong(findViewById(android.R.id.content), getString(R.string.barcode_not_valid));

                } else {
                    // The scanned contents become the request value. Success only logs, and
                    // failure posts the barcode_not_available message.
                    LoadUutFromScan loadUutFromScanUseCase = new LoadUutFromScan(MeasurementSequenceCache.getInstance(), mDeviceDataCache, DAODataSource.getInstance(getApplication()));
                    LoadUutFromScan.RequestValues requestValues = new LoadUutFromScan.RequestValues(barCodeIntentResult.getContents());
                    UseCaseHandler handler = UseCaseHandler.getInstance();
                    handler.execute(loadUutFromScanUseCase, requestValues, new UseCase.UseCaseCallback<LoadUutFromScan.ResponseValue>() {
                        @Override
                        public void onSuccess(LoadUutFromScan.ResponseValue response) {
                            CLog.d(TAG, "onSuccess: Successfully loaded uut");
                        }

                        @Override
                        public void onError() {
                            FeedbackMessage.post(findViewById(android.R.id.content), getString(R.string.barcode_not_available));
                        }
                    });
                }
                break;

            case BLEDeviceListActivity.INTENT_CODE_SCAN_BLE_DEVICES:
                // The device string comes from the "sel_dev" extra, or is the literal "NO DEVICE"
                // when the list activity returned no intent; it is forwarded with the result code
                // to the device-detail presenter.
                String res = data != null ? data.getStringExtra("sel_dev") : "NO DEVICE";
                mBleDeviceDetailPresenter.onDeviceScanResult(resultCode, res);
                break;

            default:
                CLog.d(TAG, "onActivityResult: request code " + requestCode + " with result " + resultCode + " not handled.");
                break;
        }
    }

    /**
     * Any result other than cancel is read for a "uutKey" long. A missing extra gives -1, and
     * negative keys are skipped, so only keys of 0 or more reach SelectUUTById.
     */
    private void handleLoadUUTResult(int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            long uutKey = data.getLongExtra("uutKey", -1);

            CLog.d(TAG, "onActivityResult: NEW DUT ID:" + uutKey);
            if (uutKey >= 0) {
                UseCaseHandler useCaseHandler = UseCaseHandler.getInstance();
                SelectUUTById useCase = new SelectUUTById(MeasurementSequenceCache.getInstance(),
                        DAODataSource.getInstance(getApplicationContext()));
                SelectUUTById.RequestValues requestValues = new SelectUUTById.RequestValues(uutKey);

                // A failed selection is shown as a message; success needs no action here.
                useCaseHandler.execute(useCase, requestValues, new UseCase.UseCaseCallback<SelectUUTById.ResponseValue>() {
                    @Override
                    public void onSuccess(SelectUUTById.ResponseValue response) {
                        //nothing to do..
                    }

                    @Override
                    public void onError() {
                        FeedbackMessage.post(findViewById(android.R.id.content), getString(R.string.uut_not_available));
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        View contenView = findViewById(android.R.id.content);

        // An empty grantResults array is only logged; each case below looks at the first grant
        // result only.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // On grant, the permission check and scan are run again with this activity as
                // callback, which can lead to startBLEScan; on denial an info message is shown.
                case 8:
                    CLog.e(TAG, new Throwable("check bluetooth permission in Home Activity"));

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        BLEPermissionHandler.checkPermissionsAndStartScan(this, this);
                    } else {
                        FeedbackMessage.postLong(contenView, getString(R.string.permission_location_unavailable_info));
                    }
                    break;
                // For the next two codes a grant needs no further step here; a denial only shows
                // feedback.
                case 56575:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //do nothing
                        CLog.d(TAG, "Granted permission, now we can work");
                    } else {
                        FeedbackMessage.postLong(contenView, getString(R.string.permission_storage_function_feedback));
                    }
                    break;
                case 56574:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //do nothing
                        CLog.d(TAG, "Granted permission, now we can work");
                    } else {
                        FeedbackMessage.postLong(contenView, getString(R.string.permission_storage_generic_feedback));
                    }
                    break;
            }
        } else {
            CLog.e(TAG, new Throwable("onRequestPermissionsResult returning with no permissions"));
        }
    }

    @Override
    public void sharePDF(File file) {
        // The given file's path is resolved inside the temporary sharing directory, so
        // "report.pdf" becomes report.pdf in that directory; if it doesn't exist, nothing is
        // shared.
        File fileToShare = new File(FileOperationHelper.getTemporarySharingDirectory(this), file.getPath());
        if (fileToShare.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the app chosen in the chooser open the content URI, and the
            // report email address from the preferences is prefilled as recipient.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileOperationHelper.getUriForFile(this, fileToShare);
            CLog.d(TAG, "sharePdf URI:" + uri.toString());
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mReportPreferenceCache.getEmailAddress()});
            startActivity(Intent.createChooser(shareIntent, "Send Report"));
        }
    }

    @Override
    public boolean startPDFCreation(long resultKey, StoredSequence storedSequence, String customerSignature) {
        // Without file permission nothing is queued and false is returned to the caller.
        if (FilePermissionHandler.checkFilePermission(this)) {
            Intent pdfServiceIntent = new Intent(this, PDFService.class);
            // The result key, the file name and the customer signature go to PDFService as
            // string-keyed extras.
            pdfServiceIntent.putExtra("pdf_service_result_id_key", resultKey);
            // The file name is built from the stored sequence with a ".pdf" suffix.
            String fileName = FileOperationHelper.generateFileNameForSequence(storedSequence, ".pdf");
            pdfServiceIntent.putExtra("pdf_filename_key", fileName);
            pdfServiceIntent.putExtra("pdf_customer_signature_id_key", customerSignature);
            PDFService.enqueueWork(this, pdfServiceIntent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public PDFJobState getPDFJobActive(long measurementKey) {
        // The job state is looked up statically in PDFService by measurement key, so no reference
        // to the service is needed.
        return PDFService.getJobStateForMeasurement(measurementKey);
    }

    //BleDevicePresenterProvider
    @Override
    public BLEDeviceDetailPresenter getPresenter(BLEDeviceDetailView view) {
        // Each call builds a new presenter whose connect and disconnect use cases share the
        // service manager, scan manager and device cache. It is stored so that scan results and
        // startBLEScan reach it.
        mBleDeviceDetailPresenter = new BLEDeviceDetailPresenter(view,
                ExtendedUseCaseHandler.getInstance(),
                new Disconnect(mBleServiceManager, mBLEScanManager, mDeviceDataCache),
                new InitializeConnection(mBleServiceManager, mBLEScanManager, mDeviceDataCache),
                mDeviceScanCache,
                mDeviceDataCache,
                mPlayer);
        return mBleDeviceDetailPresenter;
    }

    //TabListener Interface
    @Override
    public void tabChanged(CurrentTabNavigator.TabType type) {
        // Measurement control runs on the Combined, Measurement and Result tabs and is stopped on
        // Report and Unknown.
        switch (type) {
            case Combined:
            case Measurement:
            case Result:
                mMeasControlPresenter.start();
                break;
            case Report:
                mMeasControlPresenter.stop();
                break;
            case Unknown:
                mMeasControlPresenter.stop();
                break;
        }
    }

    /**
     * If the control view is missing, an error is logged and mMeasControlPresenter stays unset.
     */
    private void setupMeasurementControl() {
        MeasurementSequenceCache sequenceCache = MeasurementSequenceCache.getInstance();
        MeasurementValueCache valueCache = MeasurementValueCache.getInstance();
        MeasurementControlView measurementControlView = findViewById(R.id.meas_control_view);

        if (measurementControlView == null) {
            CLog.e(TAG, new Throwable("No ActiveMeasurement Control View Available"));
        } else {
            DAODataSource daoDataSource = DAODataSource.getInstance(getApplication());
            // The use cases receive the same value, sequence and device caches and one DAO data
            // source, so they all operate on the same measurement state.
            GetControlButtonEnvironment measurementEnvUsecase = new GetControlButtonEnvironment(valueCache, sequenceCache, mDeviceDataCache);
            StartMeasurement startMeasurement = new StartMeasurement(valueCache, sequenceCache, daoDataSource, mBleServiceManager, mDeviceDataCache);
            StopMeasurement stopMeasurement = new StopMeasurement(valueCache, sequenceCache, mDeviceDataCache, mBleServiceManager);
            SaveMeasurement saveMeasurement = new SaveMeasurement(valueCache, sequenceCache, mDeviceDataCache, ResultCache.getInstance(), daoDataSource);
            // CreatePDF receives this activity, which implements ReportCreator.
            CreatePDF createPDF = new CreatePDF(this, daoDataSource, ResultCache.getInstance());
            GeneratePPDXFile generatePPDXFile = new GeneratePPDXFile(daoDataSource);
            DiscardSingleMeasurement discardSingleMeasurement = new DiscardSingleMeasurement(valueCache, sequenceCache);
            CheckIfMeasurementIsSaved checkIfMeasurementIsSaved = new CheckIfMeasurementIsSaved(sequenceCache);
            LoadActiveMeasurement loadActiveMeasurement = new LoadActiveMeasurement(sequenceCache, mDeviceDataCache, daoDataSource, MeasurementPreferenceCache.getInstance());
            CheckForAutoStop checkForAutoStop = new CheckForAutoStop(valueCache);

            mMeasControlPresenter = new MeasurementControlPresenter(ExtendedUseCaseHandler.getInstance(),
                    measurementControlView, measurementEnvUsecase, startMeasurement, stopMeasurement, saveMeasurement,
                    createPDF, generatePPDXFile, discardSingleMeasurement, checkIfMeasurementIsSaved,
                    loadActiveMeasurement, checkForAutoStop, mPlayer);
        }
    }

    private void startSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // The result returns with START_SETTINGS_REQ.
        startActivityForResult(intent, START_SETTINGS_REQ);
    }

    @Override
    public void disconnectBluetooth() {
        // Called by HomePresenter's auto power-off task; the null check covers a call after
        // onDestroy has dropped the manager.
        if (mBleServiceManager != null) {
            mBleServiceManager.disconnect();
        }
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        mHomePresenter = presenter;
    }

    @Override
    public void startBLEScan() {
        // Scan callback from the permission handler; it does nothing until a device-detail view
        // has requested its presenter.
        if (mBleDeviceDetailPresenter != null) {
            mBleDeviceDetailPresenter.initiateScan();
        }
    }
}
