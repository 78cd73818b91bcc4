/*
 * Drives the measurement start, stop, save and discard controls. It listens to the device,
 * sequence and value caches and to EventBus events, runs use cases through the handler to learn
 * the current device and measurement state, and tells the view which controls to show. start
 * registers with all four sources and loads the active measurement before the first control
 * decision; stop unregisters them and hides the controls. The running flag makes repeated start or
 * stop calls no-ops. Starting a measurement first saves an unsaved one, and a successful stop
 * plays a sound chosen by the evaluation outcome.
 */
package de.syretro.pinchpilotapp.measurement.control.view;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCacheObserver;
import de.syretro.pinchpilotapp.device.domain.events.DeviceButtonPressedEvent;
import de.syretro.pinchpilotapp.device.domain.models.DeviceFlags;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCacheObserver;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCacheObserver;
import de.syretro.pinchpilotapp.measurement.base.domain.events.TimerRequestStopEvent;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.CheckForAutoStop;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.CheckIfMeasurementIsSaved;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.DiscardSingleMeasurement;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.GeneratePPDXFile;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.GetControlButtonEnvironment;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.LoadActiveMeasurement;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.SaveMeasurement;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.StartMeasurement;
import de.syretro.pinchpilotapp.measurement.control.domain.usecase.StopMeasurement;
import de.syretro.pinchpilotapp.report.domain.ReportUpdatedEvent;
import de.syretro.pinchpilotapp.report.domain.usecase.CreatePDF;
import de.syretro.pinchpilotapp.services.audio.MeasurementSound;
import de.syretro.pinchpilotapp.services.audio.SoundPlayer;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeasurementControlPresenter
		implements MeasurementControlContract.Presenter, DeviceDataCacheObserver, MeasurementValueCacheObserver,
		MeasurementSequenceCacheObserver {

	private final static String TAG = "MeasControlPres";

	private final MeasurementControlContract.View mView;
	/**
	 * Runs every use case and delivers results through callbacks, so the flags below track work
	 * that is still in flight.
	 */
	private final ExtendedUseCaseHandler mUseCaseHandler;

	private final GetControlButtonEnvironment mGetControlButtonEnvironmentUC;
	private final StartMeasurement mStartMeasurementUC;
	private final StopMeasurement mStopMeasurementUC;
	private final SaveMeasurement mSaveMeasurementUC;
	private final DiscardSingleMeasurement mDiscardSingleMeasurementUC;
	private final SoundPlayer mPlayer;
	private final GeneratePPDXFile mGeneratePPDXFile;
	private final CheckIfMeasurementIsSaved mCheckIfMeasurementIsSavedUC;
	private final CreatePDF mCreatePDFUC;
	private final LoadActiveMeasurement mLoadActiveMeasurementUC;
	private final CheckForAutoStop mCheckForAutoStopUC;

	/**
	 * Set while an auto-stop check is pending so that value updates arriving meanwhile start no
	 * further checks. It starts false by the language default.
	 */
	private boolean mIsChecking;
	/**
	 * Set while determineControl waits for its use case. It is cleared on every return path of
	 * both callbacks.
	 */
	private boolean mIsLoadingControlType = false;
	/**
	 * Guards start and stop so that cache and EventBus registration happen at most once per
	 * start/stop pair.
	 */
	private boolean mIsRunning = false;
	/**
	 * Chooses what the on-screen button does. It is set false after a successful start or when the
	 * stop control is shown, and true after a successful stop, when the start control is shown and
	 * on every presenter start.
	 */
	private boolean mIsStartButton = true;

	public MeasurementControlPresenter(ExtendedUseCaseHandler useCaseHandler,
									   MeasurementControlView view,

									   GetControlButtonEnvironment getControlButtonEnvironmentUC,
										StartMeasurement startMeasurementUC,
									   StopMeasurement stopMeasurementUC,
									   SaveMeasurement saveMeasurementUC,
										CreatePDF createPDFUC,
										GeneratePPDXFile generatePPDXFile,
									   DiscardSingleMeasurement discardSingleMeasurementUC,
									   CheckIfMeasurementIsSaved checkIfMeasurementIsSavedUC,
										LoadActiveMeasurement loadActiveMeasurementUC,
										CheckForAutoStop checkForAutoStopUC,
									   SoundPlayer player) {

		this.mUseCaseHandler = useCaseHandler;
		this.mView = view;
		this.mGetControlButtonEnvironmentUC = getControlButtonEnvironmentUC;

		this.mStartMeasurementUC = startMeasurementUC;
		this.mStopMeasurementUC = stopMeasurementUC;
		this.mSaveMeasurementUC = saveMeasurementUC;
		this.mDiscardSingleMeasurementUC = discardSingleMeasurementUC;
		this.mCreatePDFUC = createPDFUC;
		this.mGeneratePPDXFile = generatePPDXFile;
		this.mCheckIfMeasurementIsSavedUC = checkIfMeasurementIsSavedUC;
		this.mLoadActiveMeasurementUC = loadActiveMeasurementUC;
		this.mCheckForAutoStopUC = checkForAutoStopUC;
		this.mPlayer = player;

		// Gives the view this presenter so its button actions reach measurementControlButtonHit,
		// discardSingleMeasurement and saveMeasurement.
		mView.setPresenter(this);
	}

	@Override
	public void start() {
		if (isRunning()) {
			CLog.i(TAG, "start: presenter already running; not started");
			return;
		}
		CLog.d(TAG, "start: ");

		DeviceDataCache.getInstance().register(this);
		MeasurementSequenceCache.getInstance().register(this);
		MeasurementValueCache.getInstance().register(this);
		EventBus.getDefault().register(this);

		// Reset so a button press starts a measurement until determineControl finds the device
		// measuring.
		mIsStartButton = true;
		// The first control decision is made only after the active measurement has loaded. If
		// loading fails, nothing is shown or changed.
		loadActiveMeasurement();

		setRunning(true);
	}

	public void stop() {
		if (!isRunning()) {
			CLog.i(TAG, "stop: presenter not running; cannot stop");
			return;
		}

		CLog.d(TAG, "stop: ");
		DeviceDataCache.getInstance().unregister(this);
		MeasurementSequenceCache.getInstance().unregister(this);
		MeasurementValueCache.getInstance().unregister(this);
		EventBus.getDefault().unregister(this);
		// Hidden because, once unregistered, the presenter no longer receives the updates that
		// keep these controls current.
		mView.hideAllControls();

		setRunning(false);
	}

	private void loadActiveMeasurement() {

		mUseCaseHandler.execute(mLoadActiveMeasurementUC, null,
				new UseCase.UseCaseCallback<LoadActiveMeasurement.ResponseValue>() {
					@Override
					public void onSuccess(LoadActiveMeasurement.ResponseValue response) {
						determineControl();
					}

					@Override
					public void onError() {
					}
				});
	}


	/**
	 * Fetches the device and measurement state and picks the visible controls in priority order. A
	 * live measurement on a disconnected or disconnecting device is stopped. A live measurement on
	 * an idle device hides everything, and so do the missing sensor, low battery or wrong firmware
	 * flags. Otherwise the start or stop control follows the device state, and the discard and
	 * save options are decided on top of that.
	 */
	private void determineControl() {

		// flag to prevent multiple calls since this method is called quite often
		if (mIsLoadingControlType) {
			CLog.d(TAG, "determineControl: still loading. omitted.");
			return;
		}
		mIsLoadingControlType = true;

		mUseCaseHandler.execute(mGetControlButtonEnvironmentUC, null,
				new UseCase.UseCaseCallback<GetControlButtonEnvironment.ResponseValue>() {
					@Override
					public void onSuccess(GetControlButtonEnvironment.ResponseValue response) {
						//							a live measurement is running, but the device is (being) disconnected
						if (response.isLiveMeasurementRunning() &&
								(response.getDeviceState() == DeviceState.Disconnected || response.getDeviceState() == DeviceState.Disconnecting) &&
								response.isLiveMeasurementRunning()) {
							CLog.e(TAG, new Throwable("determineControl: disconnected || disconnecting during live measuring"));
							// No control is shown in this branch; the stop callbacks set the
							// button themselves or recompute the controls on error.
							stopMeasurement();
							mIsLoadingControlType = false;
							return;
						}
						if (response.isLiveMeasurementRunning() && response.getDeviceState() == DeviceState.Idle) {
							mView.hideAllControls();
							mIsLoadingControlType = false;
							return;
						}

						//							if current state of device is not suited for the measuring process, hide everything
						if (response.getDeviceUpdate().getStates().contains(DeviceFlags.MISSING_SENSOR) ||
								response.getDeviceUpdate().getStates().contains(DeviceFlags.BATTERY_LOW) ||
								response.getDeviceUpdate().getStates().contains(DeviceFlags.WRONG_FIRMWARE_VERSION)) {

							mView.hideAllControls();
							mIsLoadingControlType = false;
							return;
						}

						//							else show the start or stop control according to the device state,
						//							or hide all controls if the device is not ready.
						if (response.getDeviceState() == DeviceState.Idle ||
								response.getDeviceState() == DeviceState.Measuring) {

							if (response.getDeviceState() == DeviceState.Idle) {
								mIsStartButton = true;
								mView.showStartControl();
							} else {
								mIsStartButton = false;
								mView.showStopControl();
							}

						} else {
							// Any other state, such as Taring, Disconnected or Disconnecting, gets
							// no start or stop button.
							mView.hideAllControls();
						}


						//							Show discard and save controls if the measurement is unsaved and the
						//							device is neither measuring nor taring.
						//							Else hide the measurement finished options
						if (response.isMeasurementUnsaved() &&
								response.getDeviceState() != DeviceState.Measuring &&
								response.getDeviceState() != DeviceState.Taring) {

							// Discard needs both no live measurement and a disposable measurement,
							// while the save options need a finished sequence. Either, both or
							// neither may appear beside the button chosen above.
							if (!response.isLiveMeasurementRunning() && response.isDisposable()) {
								// show discard button
								mView.showDiscardControl();
							}
							if (response.isSequenceMeasurementFinished()) {
								// show save control
								mView.showMeasurementFinishedOptionsControl();
							}
						} else {
							mView.hideMeasurementFinishedOptionsControl();
						}

						// Cleared only after all view calls, so overlapping triggers are dropped
						// until this decision is complete.
						mIsLoadingControlType = false;
					}

					@Override
					public void onError() {

						// Cleared here too; otherwise every later determineControl call would be
						// skipped.
						mIsLoadingControlType = false;
						CLog.e(TAG, new Throwable("onError: Could not retrieve current state for control button."));
					}
				});
	}

	@Override
	public void measurementControlButtonHit() {
		// The flag decides the action, not a fresh device query, so it has to stay in step with
		// the control currently shown.
		if (mIsStartButton) {
			startMeasurement();
		} else {
			stopMeasurement();
		}
	}

	@Override
	public void discardSingleMeasurement() {

		// On failure nothing changes, so the discard control stays visible.
		mUseCaseHandler.execute(mDiscardSingleMeasurementUC, null,
				new UseCase.UseCaseCallback<DiscardSingleMeasurement.ResponseValue>() {
					@Override
					public void onSuccess(DiscardSingleMeasurement.ResponseValue response) {
						mView.hideMeasurementFinishedOptionsControl();
					}

					@Override
					public void onError() {
					}
				});
	}

	@Override
	public void saveMeasurement() {
		// Saves without starting a new measurement afterwards.
		startMeasurementAfterSaving(false);
	}

	/**
	 * Starts only when the current measurement is saved. Otherwise it saves first, and
	 * startMeasurementAfterSaving(true) calls this method again, which rechecks the saved state
	 * before starting.
	 */
	private void startMeasurement() {

		mUseCaseHandler.execute(mCheckIfMeasurementIsSavedUC, null,
				new UseCase.UseCaseCallback<CheckIfMeasurementIsSaved.ResponseValue>() {
					@Override
					public void onSuccess(CheckIfMeasurementIsSaved.ResponseValue response) {
						if (response.isSaved()) {
							mUseCaseHandler.execute(mStartMeasurementUC, null,
									new ExtendedUseCase.UseCaseCallback<StartMeasurement.ResponseValue, StartMeasurement.Error>() {
										@Override
										public void onSuccess(StartMeasurement.ResponseValue value) {

											// Switching the flag makes the next button press stop
											// the measurement.
											mIsStartButton = false;
											mView.showStopControl();
											mPlayer.playSound(new MeasurementSound(MeasurementSound.Variants.START));
										}

										@Override
										public void onError(StartMeasurement.Error error) {
											// Only MEASUREMENT_WRONG_ASSEMBLY gets a message,
											// naming the spacer types required on the left and
											// right. The other listed codes show nothing, and
											// unlisted codes show the generic start failure. Every
											// error then recomputes the controls.
											switch (error.getError()) {
												case MEASUREMENT_ALREADY_RUNNING:
													break;
												case MEASUREMENT_START_FAILED:
													break;
												case MEASUREMENT_WRONG_ASSEMBLY:
													// The cast relies on this error code arriving as a
													// SpacerError. Any other error type would throw
													// ClassCastException.
													StartMeasurement.SpacerError sError = (StartMeasurement.SpacerError) error;
													mView.showWrongAssemblyMessage(sError.getRequiredLeft(), sError.getRequiredRight());
													break;
												case MEASUREMENT_DEVICE_FAIL:
													break;
												case MEASUREMENT_FILTER_WRONG_RATE:
													break;
												default:
													mView.showStartFailedMessage();
											}
											determineControl();
										}
									});
						} else {
							startMeasurementAfterSaving(true);
						}
					}

					@Override
					public void onError() {
					}
				});
	}

	/**
	 * startAfter is true when called from startMeasurement for an unsaved measurement, and false
	 * for the explicit save action.
	 */
	private void startMeasurementAfterSaving(final boolean startAfter) {
		mUseCaseHandler.execute(mSaveMeasurementUC, null,
				new ExtendedUseCase.UseCaseCallback<SaveMeasurement.ResponseValue, SaveMeasurement.Error>() {
					@Override
					public void onSuccess(SaveMeasurement.ResponseValue response) {

						// A result that will not be shown is reported as filtered instead of as
						// saved.
						if (response.isWillBeShown()) {
							mView.showSaveMessage(true);
						} else {
							mView.showResultFiltered();
						}
						if (startAfter) {
							// The restart is requested before the options are hidden and the PDF
							// is created, and those two steps run whatever the start outcome.
							startMeasurement();
						}

						mView.hideMeasurementFinishedOptionsControl();
						createPDFForSavedMeasurement(response.getResultId());
					}

					@Override
					public void onError(SaveMeasurement.Error error) {
						// Maps the use case's error string to a local code. An unknown string
						// keeps -1, matches no case below and only recomputes the controls. For
						// example, "result_filtered_out_err" becomes 4, which shows the filtered
						// message and returns without recomputing the controls.
						int errorMessageId = -1;
						switch (error.getErrorMessage()) {
							case "live_err":
								errorMessageId = 1;
								break;
							case "database_err":
								errorMessageId = 0;
								break;
							case "is_saving_err":
								errorMessageId = 3;
								break;
							case "no_seq_err":
								errorMessageId = 2;
								break;
							case "result_filtered_out_err":
								errorMessageId = 4;
								break;
						}
						switch (errorMessageId) {
							case 0:
							case 1:
							case 2:
								mView.showSaveMessage(false);
								break;
							// A save that is already in progress shows nothing but still
							// recomputes the controls.
							case 3:
								break;
							case 4:
								mView.showResultFiltered();
								return;
						}
						determineControl();
					}
				});
	}


	/**
	 * On success the button becomes a start button again and a sound plays: PASSED or FAILED when
	 * the result was evaluated, STOP otherwise.
	 */
	private void stopMeasurement() {

		mUseCaseHandler.execute(mStopMeasurementUC, null,
				new ExtendedUseCase.UseCaseCallback<StopMeasurement.ResponseValue, StopMeasurement.Error>() {
					@Override
					public void onSuccess(StopMeasurement.ResponseValue value) {

						mIsStartButton = true;
						mView.logFirebaseMeasuringEvent(value.getSensorType());
						mView.showStartControl();

						if (value.isEvaluated()) {
							if (value.isPassed()) {
								mPlayer.playSound(new MeasurementSound(MeasurementSound.Variants.PASSED));
							} else {
								mPlayer.playSound(new MeasurementSound(MeasurementSound.Variants.FAILED));
							}
						} else {
							mPlayer.playSound(new MeasurementSound(MeasurementSound.Variants.STOP));
						}
					}

					@Override
					public void onError(StopMeasurement.Error error) {
						// A stop with no recorded values is reported as too short, and other
						// errors are only logged. In both cases determineControl brings the
						// controls back in line with the device.
						if (error.getErrorMessage().equals(StopMeasurement.MeasurementStoppingError.STOP_NO_VALUES_ERR)) {
							mView.showMeasurementTooShort();
						} else {
							CLog.e(TAG, new Throwable("stop measurement failed due to an error in usecase"));
						}
						determineControl();
					}
				});
	}

	/**
	 * Posts ReportUpdatedEvent once the PDF use case reports success, so that subscribers can
	 * reload the report. A failure is only logged.
	 */
	private void createPDFForSavedMeasurement(long resultId) {
		mUseCaseHandler.execute(mCreatePDFUC, new CreatePDF.RequestValues(resultId, null),
				new UseCase.UseCaseCallback<CreatePDF.ResponseValue>() {
					@Override
					public void onSuccess(CreatePDF.ResponseValue response) {
						CLog.d(TAG, "Successfully started recreating PDF");
						EventBus.getDefault().post(new ReportUpdatedEvent());
					}

					@Override
					public void onError() {
						CLog.d(TAG, "Failed to recreate PDF");
					}
				});
	}

	/**
	 * Builds the target file in the ppdx directory with a name derived from the sequence, then
	 * asks the use case to write the result there. Success and failure are only logged.
	 */
	private void generatePublicPPDXFile(long resultId, StoredSequence sequence) {
		final File savePpdxFile = new File(FileOperationHelper.getPpdxDirectory(),
				FileOperationHelper.generateFileNameForSequence(sequence, ".ppdx"));

		mUseCaseHandler.execute(mGeneratePPDXFile, new GeneratePPDXFile.RequestValues(resultId, savePpdxFile),
				new ExtendedUseCase.UseCaseCallback<GeneratePPDXFile.ResponseValue, GeneratePPDXFile.Error>() {
					@Override
					public void onSuccess(GeneratePPDXFile.ResponseValue response) {
						CLog.d(TAG, "Saved public ppdx file at " + savePpdxFile.getAbsolutePath());
					}

					@Override
					public void onError(GeneratePPDXFile.Error error) {
						CLog.e(TAG, new Throwable("Failed saving public ppdx file"));
					}
				});
	}

	/**
	 * Runs on every value update. The guard drops updates that arrive while a check is pending,
	 * and a required auto-stop goes through the normal stop path.
	 */
	private void checkForAutoStop() {
		if (mIsChecking) {
			return;
		}
		mIsChecking = true;

		mUseCaseHandler.execute(mCheckForAutoStopUC, null,
				new UseCase.UseCaseCallback<CheckForAutoStop.ResponseValue>() {
					@Override
					public void onSuccess(CheckForAutoStop.ResponseValue response) {
						if (response.isAutoStopRequired()) {
							stopMeasurement();
						}
						mIsChecking = false;
					}

					@Override
					public void onError() {
						mIsChecking = false;
					}
				});
	}


	@Override
	public void onRunningStateChanged() {
		// Running-state and device-state changes both recompute the controls; the other cache
		// notifications below are ignored.
		determineControl();
	}

	@Override
	public void onDeviceStateChanged() {
		determineControl();
	}

	@Override
	public void onDeviceChanged() {
	}

	@Override
	public void onInspectionChanged() {
	}

	@Override
	public void onMeasurementModeChanged() {

	}

	@Override
	public void onSequenceChanged() {

	}


	@Override
	public void onValueChanged() {
		checkForAutoStop();
	}


	@Override
	public void onQueueFull() {
		// The stop is asynchronous, so the cached values are reset and the error is shown before
		// the stop result arrives.
		stopMeasurement();
		MeasurementValueCache.getInstance().resetMeasurementValues();
		mView.showErrorMessage(R.string.value_queue_full);
	}

	private boolean isRunning() {
		return mIsRunning;
	}

	private void setRunning(boolean running) {
		mIsRunning = running;
	}

	/**
	 * Unlike the on-screen button, this reads the fresh device state instead of mIsStartButton.
	 * Measuring or Taring stops, Idle starts through the saved check, and other states are only
	 * logged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceButtonPressedEvent(DeviceButtonPressedEvent event) {

		mUseCaseHandler.execute(mGetControlButtonEnvironmentUC, null,
				new UseCase.UseCaseCallback<GetControlButtonEnvironment.ResponseValue>() {
					@Override
					public void onSuccess(GetControlButtonEnvironment.ResponseValue value) {
						switch (value.getDeviceState()) {
							case Measuring:
							case Taring:
								stopMeasurement();
								break;
							case Idle:
								startMeasurement();
								break;
							case Disconnected:
								CLog.e(TAG, new Throwable("you really did it."));
								break;
							default:
								CLog.d(TAG, "SE3 Button pressed. Device not ready.");
								break;
						}
					}

					@Override
					public void onError() {
						CLog.e(TAG, new Throwable("onError: SE3 Button pressed. Could not retrieve current state"));
					}
				});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStopSignalled(TimerRequestStopEvent event) {
		mUseCaseHandler.execute(mGetControlButtonEnvironmentUC, null,
				new UseCase.UseCaseCallback<GetControlButtonEnvironment.ResponseValue>() {
					@Override
					public void onSuccess(GetControlButtonEnvironment.ResponseValue value) {
						if (value.getDeviceState() == DeviceState.Measuring) {
							stopMeasurement();
						}
					}

					@Override
					public void onError() {
						CLog.e(TAG, new Throwable("onError: SE3 Button pressed. Could not retrieve current state"));
					}
				});
	}
}
