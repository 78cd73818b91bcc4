package de.syretro.pinchpilotapp.settings.view;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;

/**
 * Defines the responsibilities of the settings {@link View} and {@link Presenter}
 * <p>
 */
@SuppressWarnings("WeakerAccess")
public interface SettingsContract {

    interface View extends BaseView<Presenter> {

        /**
         * Called once all measurements have been deleted from the database.
         */
        void showAllMeasurementsDeleted();

    }

    interface Presenter extends BasePresenter {

        void deleteAllMeasurements();

        /**
         * Counterpart to start; the fragment calls it from onPause.
         */
        void stop();
    }
}
