/*
 * Runs extended use cases on the background thread of UseCaseHandler and posts their success or
 * error results to the main looper. Plain use cases are passed straight to UseCaseHandler. Both
 * handlers use the same single-thread executor, so extended and plain use cases run one at a time
 * in the order they were handed in.
 */
package de.syretro.pinchpilotapp.architecture.clean.extended;

import android.os.Handler;
import android.os.Looper;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;

/**
 * Runs {@link ExtendedUseCase}s on a background thread and hands their results and errors to the
 * callback on the main thread. Plain {@link UseCase}s are passed on to the {@link UseCaseHandler}.
 */
public class ExtendedUseCaseHandler {

    /**
     * Created on the first getInstance call and then reused; getInstance is synchronized so two
     * threads cannot each create an instance.
     */
    private static ExtendedUseCaseHandler INSTANCE;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ExtendedUseCaseHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExtendedUseCaseHandler();
        }
        return INSTANCE;
    }

    public <T extends ExtendedUseCase.RequestValues, R extends ExtendedUseCase.ResponseValue,
            E extends ExtendedUseCase.Error> void execute(
            final ExtendedUseCase<T, R, E> useCase, T values,
            final ExtendedUseCase.UseCaseCallback<R, E> callback) {
        useCase.setRequestValues(values);
        // Wraps the caller's callback so each result, including the error value, reaches it on the
        // main thread, whatever thread the use case reports from.
        useCase.setUseCaseCallback(new ExtendedUseCase.UseCaseCallback<R, E>() {
            @Override
            public void onSuccess(final R response) {
                mMainHandler.post(() -> callback.onSuccess(response));
            }

            @Override
            public void onError(final E error) {
                mMainHandler.post(() -> callback.onError(error));
            }
        });
        // Request values and callback must be set before queueing, because run reads them later on
        // the background thread.
        UseCaseHandler.getInstance().runInBackground(useCase::run);
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        UseCaseHandler.getInstance().execute(useCase, values, callback);
    }
}
