/*
 * Builds a StoredSequence in memory, mixing empty and filled optional fields, and writes it with
 * PPDXSerializer.serialize into a byte buffer. The XML is then parsed back to check which
 * attributes and elements appear and how numbers are formatted. The default locale is set to
 * German for the test and put back in an @After method, so later tests run under the original
 * locale.
 */
package de.syretro.pinchpilotapp.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453Guideline;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453TestPointType;
import de.syretro.pinchpilotapp.guideline.rules.CheckType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.domain.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/** What a PPDX file holds for the parts of a result that are optional. */
@RunWith(RobolectricTestRunner.class)
public class PPDXSerializerTest {

    /**
     * Captured when the test instance is built, before the test changes the locale.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    /**
     * Searches all descendants; returns null when there are fewer than index + 1 matches.
     */
    private static Element child(Element parent, String tag, int index) {
        return (Element) parent.getElementsByTagName(tag).item(index);
    }

    @Test
    public void optionalPartsAreWrittenOnlyWhenTheyHoldSomethingAndNumbersUseDots() throws Exception {
        // A German phone writes decimal commas; the file must not.
        Locale.setDefault(Locale.GERMANY);
        // The empty strings and nulls here are the fields expected to be absent in the XML below.
        UnitUnderTest door = new UnitUnderTest(1L,
                new UnitUnderTestType(2L, "Sliding gate", "", null, "Tormatic"),
                new Customer(3L, "City Hall", ""), "Gate 7", "", null, null);
        User operator = new User(4L, "Jo Weber", null, new ExecutingCompany(5L, "Syretro", "", null));
        // Timestamp 0 and rate 100; the two data points become the Values text.
        SingleMeasurement measured = new SingleMeasurement(0L, 100f);
        measured.addData(1.25);
        measured.addData(-3.0);
        // 1234.5678 is expected as "1234.57": two decimals with a dot, though the locale uses
        // commas.
        measured.getResults().add(new MeasurementResult(CheckType.PeakCheck, 1234.5678, false, 0));
        // Starts 1500 ms after the first and holds no data, so it has no start_time and no Values.
        SingleMeasurement empty = new SingleMeasurement(1500L, 100f);
        MeasurementLocation point = new MeasurementLocation("leading_edge_barrier", "", 1L,
                EN12453TestPointType.VERTICAL_MOVED_DOOR_BIGGER_500, Double.NaN, false);
        DTDeviceConfig gauge = new DTDeviceConfig(0, 0, "FM-200", "", 534, 1, 1, 0, 0, 0);
        StoredSequence result = new StoredSequence(door, point, gauge, 1, operator, new EN12453Guideline(),
                Arrays.asList(measured, empty), null, true, 2, "", 9L);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PPDXSerializer.serialize(result, out);
        Element ppdx = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();

        Element uut = child(ppdx, "UnitUnderTest", 0);
        assertEquals("Gate 7", uut.getAttribute("name"));
        assertFalse(uut.hasAttribute("description"));
        assertFalse(uut.hasAttribute("scan_code"));
        Element type = child(uut, "UUTType", 0);
        assertEquals("Sliding gate", type.getAttribute("name"));
        assertEquals("Tormatic", type.getAttribute("manufacturer"));
        assertFalse(type.hasAttribute("description"));
        assertFalse(type.hasAttribute("part_number"));
        assertEquals("City Hall", child(uut, "Owner", 0).getAttribute("name"));
        assertFalse(child(uut, "Owner", 0).hasAttribute("address"));
        assertEquals("Syretro", child(ppdx, "Operator", 0).getAttribute("company_name"));
        // An empty comment and a missing mean give no element.
        assertEquals(0, ppdx.getElementsByTagName("Comment").getLength());
        assertEquals(0, ppdx.getElementsByTagName("MeanCheck").getLength());

        Element first = child(ppdx, "SingleMeasurement", 0);
        // Timestamp 0 gives the epoch date.
        assertEquals("1970-01-01", first.getAttribute("date"));
        assertEquals("00:00", first.getAttribute("time"));
        assertEquals("0.000", first.getAttribute("start_time"));
        Element peak = child(first, "Parameter", 0);
        assertEquals("PeakForce", peak.getAttribute("name"));
        assertEquals("false", peak.getAttribute("passed"));
        assertEquals("1234.57", peak.getAttribute("value"));
        assertEquals("N", peak.getAttribute("unit"));
        // 1.25 is written as "1.3": one decimal, with the half rounded up.
        assertEquals(Arrays.asList("1.3", "-3.0"),
                Arrays.asList(child(first, "Values", 0).getTextContent().trim().split("\\s+")));

        // A measurement without data has neither a start time nor values.
        Element second = child(ppdx, "SingleMeasurement", 1);
        // 1500 ms is written with seconds and milliseconds, unlike the first measurement's
        // "00:00".
        assertEquals("00:00:01.500", second.getAttribute("time"));
        assertFalse(second.hasAttribute("start_time"));
        assertEquals(0, second.getElementsByTagName("Values").getLength());
    }
}
