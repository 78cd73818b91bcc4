/*
 * Runs the Results tab's export in a built HomeActivity. A stored result is saved, pager page 1 is
 * shown, the export button is clicked, and the started chooser is unwrapped to its ACTION_SEND
 * intent. The written file is found in the app's external Documents dir by the URI's last path
 * segment. It is then read through the content resolver, as the receiving app would read it, and
 * parsed as XML to check the PPDX elements. AppIdle.settle() after each UI step lets queued work
 * finish before the asserts.
 */
package de.syretro.pinchpilotapp.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.testutil.StoredResults;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Job 10: the export button of the Results tab writes the chosen result as a PPDX file and offers
 * it to other apps through the chooser, as a content URI of the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class PPDXExportTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * getElementsByTagName searches all descendants, not just children, so this asserts exactly
     * one such element anywhere below parent.
     */
    private static Element only(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        assertEquals(tag, 1, nodes.getLength());
        return (Element) nodes.item(0);
    }

    @Test
    public void exportButtonWritesThePpdxFileAndOffersItToShare() throws Exception {
        // The newest result, chosen on opening the tab: Anna Berg's passed inspection (200 N).
        StoredResults.save("Back Gate", "Anna Berg",
                System.currentTimeMillis() - 86_400_000L, 200, 2);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.tabContainer)).setCurrentItem(1);
        // Settling lets the tab load and choose the newest result before the click.
        AppIdle.settle();

        activity.findViewById(R.id.exportPPDXButton).performClick();
        AppIdle.settle();

        // The first activity started after the click is the chooser, with the real share intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/xml", send.getType());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("de.syretro.forcemeter.fileprovider", uri.getAuthority());
        // Assumes the URI's last segment is the file name inside the external Documents dir.
        File written = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                uri.getLastPathSegment());
        // The unit name "Back Gate" appears lower-cased with an underscore, after the guideline
        // prefix; the rest of the name is not fixed here.
        assertTrue(written.getName(), written.getName().startsWith("en12453_back_gate_"));
        assertTrue(written.getName().endsWith(".ppdx"));
        assertTrue(written.exists());

        // What the receiving app reads through the URI.
        Document ppdx;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ppdx = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        Element root = ppdx.getDocumentElement();
        assertEquals("PPDX", root.getTagName());
        assertEquals("0.2", root.getAttribute("file_version"));
        Element overview = only(root, "Overview");
        assertEquals("EN12453", only(overview, "Guideline").getAttribute("name"));
        Element door = only(overview, "UnitUnderTest");
        assertEquals("Back Gate", door.getAttribute("name"));
        assertEquals("Back Gate description", door.getAttribute("description"));
        // No scan code, the default type and the default owner are left out.
        assertFalse(door.hasAttribute("scan_code"));
        assertEquals(0, door.getElementsByTagName("UUTType").getLength());
        assertEquals(0, door.getElementsByTagName("Owner").getLength());
        assertEquals("Anna Berg", only(overview, "Operator").getAttribute("name"));
        assertEquals("FM 100 BT", only(overview, "Device").getAttribute("type"));

        // The first Parameter under MeanCheck holds the peak force.
        Element peak = (Element) only(root, "MeanCheck").getElementsByTagName("Parameter").item(0);
        assertEquals("PeakForce", peak.getAttribute("name"));
        assertEquals("true", peak.getAttribute("passed"));
        // Written with two decimals.
        assertEquals("200.00", peak.getAttribute("value"));

        NodeList measurements = root.getElementsByTagName("SingleMeasurement");
        // Three single measurements in the stored result.
        assertEquals(3, measurements.getLength());
        Element first = (Element) measurements.item(0);
        assertEquals("250.0", first.getAttribute("rate"));
        // Values are whitespace-separated text; 1500 values at 250 Hz span 6 s.
        String[] values = only(first, "Values").getTextContent().trim().split("\\s+");
        assertEquals(1500, values.length);
        assertEquals("0.0", values[0]);
        // 0.3 s at 250 Hz: the peak.
        assertEquals("200.0", values[75]);
    }
}
