package de.syretro.pinchpilotapp.architecture.clean.extended;

/**
 * A use case whose failure carries an {@link Error} value. Run by the
 * {@link ExtendedUseCaseHandler}.
 *
 * @param <Q> the request type
 * @param <P> the response type
 * @param <E> the error type
 */
public abstract class ExtendedUseCase<Q extends ExtendedUseCase.RequestValues,
        P extends ExtendedUseCase.ResponseValue, E extends ExtendedUseCase.Error> {

    private Q mRequestValues;

    private UseCaseCallback<P, E> mUseCaseCallback;

    public void setRequestValues(Q requestValues) {
        mRequestValues = requestValues;
    }

    public Q getRequestValues() {
        return mRequestValues;
    }

    public UseCaseCallback<P, E> getUseCaseCallback() {
        return mUseCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<P, E> useCaseCallback) {
        mUseCaseCallback = useCaseCallback;
    }

    void run() {
        executeUseCase(mRequestValues);
    }

    protected abstract void executeUseCase(Q requestValues);

    /**
     * Data passed to a request.
     */
    public interface RequestValues {
    }

    /**
     * Data received from a request.
     */
    public interface ResponseValue {
    }

    /**
     * Describes why a request failed.
     */
    public interface Error {
    }

    public interface UseCaseCallback<R, F> {
        void onSuccess(R response);

        void onError(F error);
    }
}
