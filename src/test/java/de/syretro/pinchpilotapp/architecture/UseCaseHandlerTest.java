/*
 * Checks that use cases run through the plain and the extended handler report both success and
 * failure to their callback on the main thread. The helpers start a use case and then call
 * awaitMainThreadCallback, which drains the Robolectric main looper until a callback has added an
 * entry to the shared outcomes list or five seconds pass. Each callback asserts it runs on the
 * main looper's thread before recording its outcome. The tests then read the first recorded
 * outcome and compare it.
 */
package de.syretro.pinchpilotapp.architecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.services.signature.domain.LoadBitmapFromFile;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.company.domain.usecases.DeleteCompany;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UseCaseHandlerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /** Lets the main looper run until the callback has recorded its outcome. */
    static void awaitMainThreadCallback(List<?> outcomes) throws InterruptedException {
        // Five-second deadline; if no callback arrives, the list stays empty and the caller's
        // get(0) or size check fails instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (outcomes.isEmpty() && System.currentTimeMillis() < end) {
            // Running queued main-looper tasks is what lets a posted callback execute; the short
            // sleep gives the use case time to run before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private List<Object> load(String path, boolean throughExtendedHandler) throws Exception {
        final List<Object> outcomes = new ArrayList<>();
        UseCase.UseCaseCallback<LoadBitmapFromFile.ResponseValue> callback =
                new UseCase.UseCaseCallback<LoadBitmapFromFile.ResponseValue>() {
                    @Override
                    public void onSuccess(LoadBitmapFromFile.ResponseValue response) {
                        // A failing assertion here is thrown while the looper runs the callback,
                        // so delivery on another thread fails the test.
                        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                        outcomes.add(response);
                    }

                    @Override
                    public void onError() {
                        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                        outcomes.add("error");
                    }
                };
        // The same LoadBitmapFromFile request goes through either handler, so both can be checked
        // with one callback type.
        if (throughExtendedHandler) {
            ExtendedUseCaseHandler.getInstance().execute(new LoadBitmapFromFile(),
                    new LoadBitmapFromFile.RequestValues(path), callback);
        } else {
            UseCaseHandler.getInstance().execute(new LoadBitmapFromFile(),
                    new LoadBitmapFromFile.RequestValues(path), callback);
        }
        // Blocks until onSuccess or onError has added an entry, then hands the list back with that
        // single outcome.
        awaitMainThreadCallback(outcomes);
        return outcomes;
    }

    @Test
    public void successAndErrorReachTheCallbackOnTheMainThread() throws Exception {
        // A real 4×3 PNG on disk gives the loader something decodable; the width of 4 read back
        // proves the loaded bitmap is this file.
        File png = mFolder.newFile("signature.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Object> outcomes = load(png.getPath(), false);
        assertEquals(1, outcomes.size());
        Bitmap loaded = ((LoadBitmapFromFile.ResponseValue) outcomes.get(0)).getBitmap();
        assertNotNull(loaded);
        assertEquals(4, loaded.getWidth());

        // A path in the temporary folder that was never created must end in onError, recorded as
        // "error".
        assertEquals("error", load(new File(mFolder.getRoot(), "missing.png").getPath(), false).get(0));
    }

    @Test
    public void extendedHandlerRunsPlainUseCasesAsPresentersHandThemIn() throws Exception {
        // A null path handed to the extended handler together with a plain UseCase callback still
        // reaches onError on the main thread.
        assertEquals("error", load(null, true).get(0));
    }

    private Object deleteCompany(ExecutingCompany company) throws Exception {
        final List<Object> outcomes = new ArrayList<>();
        // DeleteCompany works on the app's singleton data source, so it sees the database that
        // ResetAppState prepares for each test.
        ExtendedUseCaseHandler.getInstance().execute(
                new DeleteCompany(DAODataSource.getInstance(RuntimeEnvironment.getApplication())),
                new DeleteCompany.RequestValues(company),
                new ExtendedUseCase.UseCaseCallback<DeleteCompany.ResponseValue, DeleteCompany.Error>() {
                    @Override
                    public void onSuccess(DeleteCompany.ResponseValue response) {
                        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                        outcomes.add("deleted");
                    }

                    @Override
                    public void onError(DeleteCompany.Error error) {
                        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                        // The error's message is recorded so the test can compare it with
                        // DeleteCompany.ERROR_DEFAULT.
                        outcomes.add(error.getErrMessage());
                    }
                });
        awaitMainThreadCallback(outcomes);
        // Throws IndexOutOfBoundsException if neither callback ran within the five seconds.
        return outcomes.get(0);
    }

    @Test
    public void extendedUseCaseSuccessAndErrorReachTheCallbackOnTheMainThread() throws Exception {
        // An ordinary company with id 42 is deleted, while the default company is refused with
        // ERROR_DEFAULT through onError.
        assertEquals("deleted", deleteCompany(new ExecutingCompany(42L, "Other", "", null)));
        assertEquals(DeleteCompany.ERROR_DEFAULT,
                deleteCompany(new ExecutingCompany(Company.DEFAULT_COMPANY)));
    }
}
