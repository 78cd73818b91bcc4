/*
 * Pairs the signature view and presenter. The presenter saves or deletes the signature file, and
 * the view shows the stored bitmap or clears the drawing.
 */
package de.syretro.pinchpilotapp.services.signature.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;

import java.util.List;

/**
 * Contract for the signature model
 */

public interface SignatureContract {
    interface View extends BaseView<Presenter> {
        /**
         * Clears every stroke shown; called before showDismissedData after a delete.
         */
        void dismissAllOnSignatureView();

        void showStoredData(Bitmap bitmap);

        void showDismissedData();
     }

    interface Presenter extends BasePresenter {
        /**
         * The paths, picture rectangle and paint come from the drawing view and are rendered into
         * filePath.
         */
        void saveSignature(List<Path> paths, String filePath, RectF pictureRect, Paint paint);
        void dismissData(String filePath);

    }
}
