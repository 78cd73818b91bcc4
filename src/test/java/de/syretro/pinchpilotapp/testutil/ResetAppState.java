package de.syretro.pinchpilotapp.testutil;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric gives every test a new application but keeps the static fields of the app's
 * classes. After each test this drops the process-wide singletons (caches, data source, database
 * container, use case handlers) and the services' running flags, so the next test starts like a
 * new process.
 */
public class ResetAppState extends ExternalResource {

    private static final String[] PROCESS_STATE = {
            "de.syretro.pinchpilotapp.utilities.ApplicationFilePath",
            "de.syretro.pinchpilotapp.report.preferences.ReportPreferenceCache",
            "de.syretro.pinchpilotapp.result.base.data.ResultCache",
            "de.syretro.pinchpilotapp.data.local.DAOSessionContainer",
            "de.syretro.pinchpilotapp.data.local.DAODataSource",
            "de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache",
            "de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache",
            "de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache",
            "de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache",
            "de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache",
            "de.syretro.pinchpilotapp.services.connection.FakeBLEService",
            "de.syretro.pinchpilotapp.services.connection.BLEService",
            // the default bus would keep the presenters of earlier tests' screens subscribed
            "org.greenrobot.eventbus.EventBus",
    };

    @Override
    protected void after() {
        try {
            for (String className : PROCESS_STATE) {
                Class<?> type = Class.forName(className);
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getType() == type) {
                        field.set(null, null);
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(null, false);
                    }
                }
            }
            // A new process has no queued PDF jobs, and FileProvider reads its roots (which lie
            // in each test's own data directory) again.
            clearStatic("de.syretro.pinchpilotapp.services.pdf.PDFService", "mJobs");
            clearStatic("androidx.core.content.FileProvider", "sCache");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearStatic(String className, String fieldName) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        }
    }
}
