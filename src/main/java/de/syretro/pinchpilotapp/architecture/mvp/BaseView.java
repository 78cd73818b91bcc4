package de.syretro.pinchpilotapp.architecture.mvp;

/**
 * A view of the MVP pattern; its presenter hands itself over with {@link #setPresenter}.
 *
 * @param <T> the presenter type
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
