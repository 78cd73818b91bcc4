package de.syretro.pinchpilotapp.architecture.clean;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link UseCase}s one after another on a background thread and hands their results to
 * the callback on the main thread, where the presenters update their views.
 */
public class UseCaseHandler {

    private static UseCaseHandler INSTANCE;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UseCaseHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UseCaseHandler();
        }
        return INSTANCE;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new UiCallbackWrapper<>(callback, mMainHandler));
        runInBackground(useCase::run);
    }

    /**
     * Runs work on the use case thread, after the work handed in before it.
     */
    public void runInBackground(Runnable work) {
        mExecutor.execute(work);
    }

    /**
     * Posts the results of a use case to the main thread.
     */
    static final class UiCallbackWrapper<V extends UseCase.ResponseValue>
            implements UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> mCallback;
        private final Handler mMainHandler;

        UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, Handler mainHandler) {
            mCallback = callback;
            mMainHandler = mainHandler;
        }

        @Override
        public void onSuccess(final V response) {
            mMainHandler.post(() -> mCallback.onSuccess(response));
        }

        @Override
        public void onError() {
            mMainHandler.post(mCallback::onError);
        }
    }
}
