/*
 * Runs the PPDX export use case twice through the shared use-case handler, with a storage double
 * whose stream opening always throws. Each callback outcome is recorded as a string, and each
 * share request is recorded as a path. The first request names a result that exists, so the export
 * gets as far as writing the file. The second names an id with no result. Settling after each
 * execute lets the handler deliver that callback before the next request starts, so the outcome
 * list keeps request order.
 */
package de.syretro.pinchpilotapp.result.base.domain.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.services.file.FileSharer;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The PPDX export's failures: each is reported once and nothing is offered to share. */
@RunWith(RobolectricTestRunner.class)
public class SharePPDXForResultTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    @Test
    public void anUnwritableFileOrAMissingResultIsReportedOnceAndNothingIsShared() {
        final List<String> shared = new ArrayList<>();
        // Every openFileStream call throws, so any path that writes the file fails before a share
        // could follow. sharePPDXFile only records the path, which lets the test prove afterwards
        // that nothing was offered.
        FileSharer readOnlyStorage = new FileSharer() {
            @Override
            public OutputStream openFileStream(String filePath) throws IOException {
                throw new IOException("read-only");
            }

            @Override
            public void closeFileStream(OutputStream stream) {
            }

            @Override
            public void sharePPDXFile(String filePath) {
                shared.add(filePath);
            }
        };
        SharePPDXForResult export = new SharePPDXForResult(
                DAODataSource.getInstance(RuntimeEnvironment.getApplication()), readOnlyStorage);
        final List<String> outcomes = new ArrayList<>();
        ExtendedUseCase.UseCaseCallback<SharePPDXForResult.ResponseValue, SharePPDXForResult.Error> callback =
                new ExtendedUseCase.UseCaseCallback<SharePPDXForResult.ResponseValue, SharePPDXForResult.Error>() {
                    @Override
                    public void onSuccess(SharePPDXForResult.ResponseValue response) {
                        outcomes.add("shared");
                    }

                    @Override
                    public void onError(SharePPDXForResult.Error error) {
                        // The Object cast makes Java choose String.valueOf(Object), so the message
                        // is recorded through its toString whatever its type, and a null message
                        // becomes the text null instead of failing.
                        outcomes.add(String.valueOf((Object) error.getMsg()));
                    }
                };

        // The seeded example (id 1) exists, but its file cannot be written.
        ExtendedUseCaseHandler.getInstance().execute(export,
                new SharePPDXForResult.RequestValues(1L, new File("example.ppdx")), callback);
        // Without settling, the second request could report first and the order checked below
        // would not hold.
        AppIdle.settle();
        ExtendedUseCaseHandler.getInstance().execute(export,
                new SharePPDXForResult.RequestValues(999L, new File("missing.ppdx")), callback);
        AppIdle.settle();

        // Both order and count are checked: the file error must come from the first request and
        // the missing-result error from the second, each exactly once.
        assertEquals(Arrays.asList("FILE_ACCESS_NOT_POSSIBLE_ERROR", "NO_SEQUENCE_ERROR"), outcomes);
        assertTrue(shared.isEmpty());
    }
}
