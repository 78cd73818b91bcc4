/*
 * Turns a stored measurement sequence into a PPDX XML document written to a caller-supplied
 * stream. serialize is the single entry point: it writes a root element with format header
 * attributes, then passes the same XmlSerializer down through helpers that each emit one element
 * and its children in document order. That order is an Overview block, an optional MeanCheck
 * block, and one SingleMeasurement block per measurement. The helpers are static and stateless;
 * the only shared state is the serializer passed along, so each helper must write its attributes
 * before opening any child element or text.
 */
package de.syretro.pinchpilotapp.services.file;

import android.util.Xml;

import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeanMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.xmlpull.v1.XmlSerializer;

public class PPDXSerializer {

	private static final String TAG = "PPDXSerializer";

	/**
	 * Used both for the output stream and the XML declaration, so the two always agree.
	 */
	private static final String ENCODING = "UTF-8";
	/**
	 * Every date and time string goes through this zone, and the same value is written into the
	 * root header so readers know which zone applies.
	 */
	private static final String TIME_ZONE = "GMT";
	/**
	 * Only written as a header label; getStandardDateFormat and getStandardTimeFormat produce the
	 * matching ISO-8601 text through LocalDate and LocalTime toString.
	 */
	private static final String DATE_TIME_FORMAT = "ISO-8601";
	private static final String file_version = "0.2";
	/**
	 * Fixes the decimal separator to a dot in all formatted numbers regardless of device locale,
	 * and is echoed in the header as en.
	 */
	private static final Locale LOCALE = Locale.ENGLISH;
	private static final String app_name = "ForceMeter App";
	private static final String ppdx_name = "PPDX";
	private static final String overview_tag = "Overview";
	private static final String create_tag = "CreateDate";
	private static final String guideline_tag = "Guideline";
	private static final String device_tag = "Device";
	private static final String operator_tag = "Operator";
	private static final String comment_tag = "Comment";
	private static final String uut_tag = "UnitUnderTest";
	private static final String uut_type_tag = "UUTType";
	private static final String uut_owner_tag = "Owner";
	private static final String guideline_point_tag = "Point";
	private static final String mean_tag = "MeanCheck";
	private static final String parameter_tag = "Parameter";
	private static final String single_measurement_tag = "SingleMeasurement";
	private static final String values_tag = "Values";
	private static final String single_value_tag = "v";

	//attributes
	private static final String header_file_version = "file_version";
	private static final String header_application = "application";
	private static final String header_application_version = "application_version";
	private static final String header_locale_att = "locale";
	private static final String header_time_zone_att = "timezone";
	private static final String header_date_time_att = "date_time_format";
	private static final String date_att = "date";
	private static final String time_att = "time";
	private static final String type_att = "type";
	private static final String name_att = "name";
	private static final String serial_number_att = "serial_number";
	private static final String address_att = "address";
	private static final String desc_att = "description";
	private static final String scan_code_att = "scan_code";
	private static final String factory_num_att = "part_number";
	private static final String manufacturer_att = "manufacturer";
	private static final String device_type_name_att = "type";
	private static final String device_type_serial_att = "serial_number";
	private static final String device_calibdate_att = "calibration_date";
	private static final String user_comapny_att = "company_name";
	private static final String user_company_address_att = "address";
	private static final String create_date_att = "date";
	private static final String create_time_att = "time";
	private static final String measurement_start_time = "start_time";
	private static final String paramter_passed_att = "passed";
	private static final String measurement_rate = "rate";
	private static final String parameter_unit_att = "unit";
	private static final String parameter_value_att = "value";

	private static final String values_type_att = "type";
	private static final String values_type_csv = "text/csv";
	private static final String values_type_xml = "text/xml";
	private static final String values_unit = "N";
	/**
	 * Written in place of a calibration date when the device info reports none.
	 */
	private static final String device_not_calibrated  = "Not Calibrated";

	/**
	 * Two decimals for parameter results, e.g. 3.14159 becomes 3.14.
	 */
	private static final String parameterFormat = "%1$.2f";
	/**
	 * One decimal for raw samples, e.g. 12.34 becomes 12.3.
	 */
	private static final String valueFormat = "%1$.1f";
	/**
	 * Three decimals for the first sample's time, e.g. 0.5 becomes 0.500.
	 */
	private static final String timeFormat = "%1$.3f";

	/**
	 * Chooses the Values encoding: true writes one CSV line per sample as element text, false
	 * wraps each sample in its own v element.
	 */
	private static final boolean USE_CSV = true;

	/**
	 * Writes the whole document and finishes it with endDocument, but leaves the stream open, so
	 * closing it is up to the caller. Directive, location, sensor and the single-measurement list
	 * are dereferenced without checks and must be non-null, while unit under test, operator,
	 * comment and mean measurement may be absent.
	 */
	public static void serialize(StoredSequence sequence, OutputStream stream) throws IOException {

		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(stream, ENCODING);
		serializer.startDocument(ENCODING, null);
		// Header attributes must follow startTag directly, before addOverview opens the first
		// child, because XmlPull accepts attributes only until element content has started.
		serializer.startTag("", ppdx_name);
		serializer.attribute("", header_file_version, file_version);
		serializer.attribute("", header_application, app_name);
		serializer.attribute("", header_application_version, "1.2.4");
		serializer.attribute("", header_locale_att, LOCALE.toString());
		serializer.attribute("", header_time_zone_att, TIME_ZONE);
		serializer.attribute("", header_date_time_att, DATE_TIME_FORMAT);

		addOverview(sequence, serializer);

		if (sequence.getMeanMeasurement() != null) {
			addMeanChecks(sequence.getMeanMeasurement(), serializer);
		}

		addMeasurements(sequence.getSingleMeasurements(), serializer);

		serializer.endTag("", ppdx_name);

		serializer.endDocument();
	}

	/**
	 * Children are written in a fixed order: CreateDate, Guideline, then UnitUnderTest and
	 * Operator if present, Device, and Comment if present.
	 */
	private static void addOverview(StoredSequence sequence, XmlSerializer serializer) throws IOException {
		serializer.startTag("", overview_tag);

		addCreateDateTag(serializer);
		addGuidelineTag(sequence.getDirective(), sequence.getLocation(), serializer);
		if (sequence.getUnitUnderTest() != null) {
			addUUTTag(sequence.getUnitUnderTest(), serializer);
		}
		if (sequence.getOperator() != null) {
			addOperator(sequence.getOperator(), serializer);
		}
		addDeviceTag(sequence.getSensor(),serializer);
		if (sequence.getComment() != null) {
			addComment(sequence.getComment(), serializer);
		}

		serializer.endTag("", overview_tag);
	}

	private static void addCreateDateTag(XmlSerializer serializer) throws IOException {
		serializer.startTag("", create_tag);
		// Stamps the moment of export, not when the sequence was recorded; e.g. epoch millisecond
		// 0 gives date 1970-01-01 and time 00:00.
		long currentTime = System.currentTimeMillis();
		serializer.attribute("", create_date_att, getStandardDateFormat(currentTime));
		serializer.attribute("", create_time_att, getStandardTimeFormat(currentTime));
		serializer.endTag("", create_tag);
	}

	/**
	 * Writes the guideline name plus one Point child carrying the location's name and type
	 * identifier.
	 */
	private static void addGuidelineTag(AbstractGuideline guideline, MeasurementLocation location, XmlSerializer serializer) throws IOException {

		serializer.startTag("", guideline_tag);
		serializer.attribute("", name_att, guideline.getType().getName());

		serializer.startTag("", guideline_point_tag);
		serializer.attribute("", name_att, location.getName());
		serializer.attribute("", type_att, location.getType().getIdentifier());
		serializer.endTag("", guideline_point_tag);

		serializer.endTag("", guideline_tag);
	}

	private static void addUUTTag(UnitUnderTest unitUnderTest, XmlSerializer serializer) throws IOException {
		serializer.startTag("", uut_tag);

		// The label is written unconditionally, while description, scan code and serial number are
		// left out when null or empty.
		serializer.attribute("", name_att, unitUnderTest.getLabel());

		writeAttributeWhenNotEmptyAndNotNull(desc_att, unitUnderTest.getDescription(), serializer);
		writeAttributeWhenNotEmptyAndNotNull(scan_code_att, unitUnderTest.getScannerCode(), serializer);
		writeAttributeWhenNotEmptyAndNotNull(serial_number_att, unitUnderTest.getSerialNumber(), serializer);

		if (unitUnderTest.getType() != null) {
			addUUTTypeTag(unitUnderTest.getType(), serializer);
		}
		if (unitUnderTest.getCustomer() != null) {
			addOwnerTag(unitUnderTest.getCustomer(), serializer);
		}

		serializer.endTag("", uut_tag);
	}

	private static void addUUTTypeTag(UnitUnderTestType uutt, XmlSerializer serializer) throws IOException {
		// Compared by equals against a type built from ClosureType.DEFAULT_TYPE; a match writes no
		// UUTType element at all.
		if (uutt.equals(new UnitUnderTestType(ClosureType.DEFAULT_TYPE))) {
			return;
		}
		serializer.startTag("", uut_type_tag);

		serializer.attribute("", name_att, uutt.getTypeName());

		writeAttributeWhenNotEmptyAndNotNull(desc_att, uutt.getDescription(), serializer);
		writeAttributeWhenNotEmptyAndNotNull(factory_num_att, uutt.getFactoryNumber(), serializer);
		writeAttributeWhenNotEmptyAndNotNull(manufacturer_att, uutt.getManufacturer(), serializer);

		serializer.endTag("", uut_type_tag);
	}

	private static void addOwnerTag(Customer customer, XmlSerializer serializer) throws IOException {
		// Same rule as for the type: a customer equal to one built from Owner.DEFAULT_OWNER writes
		// no Owner element.
		if (customer.equals(new Customer(Owner.DEFAULT_OWNER))) {
			return;
		}

		serializer.startTag("", uut_owner_tag);

		serializer.attribute("", name_att, customer.getLabel());

		writeAttributeWhenNotEmptyAndNotNull(address_att, customer.getAddress(), serializer);

		serializer.endTag("", uut_owner_tag);
	}

	private static void addDeviceTag(DTDeviceConfig deviceConfig, XmlSerializer serializer) throws IOException {
		serializer.startTag("", device_tag);

		// The calibration date attribute is written in both branches below, either as a formatted
		// date or as the Not Calibrated text.
		serializer.attribute("", device_type_name_att, deviceConfig.getDeviceInfo().getType().getName());
		serializer.attribute("", device_type_serial_att, deviceConfig.getDeviceInfo().getSerialNumSys());
		// Emptiness is tested on the device info's calibration date, while the written date is
		// formatted from getCalibDate as epoch milliseconds in GMT.
		if (deviceConfig.getDeviceInfo().getCalibrationDate().isEmpty()) {
			serializer.attribute("", device_calibdate_att, device_not_calibrated);
		} else {
			serializer.attribute("", device_calibdate_att, getStandardDateFormat(deviceConfig.getCalibDate()));
		}

		serializer.endTag("", device_tag);
	}

	private static void addOperator(User user, XmlSerializer serializer) throws IOException {
		serializer.startTag("", operator_tag);

		serializer.attribute("", name_att, user.getName());
		// Company label and address are added when not null; unlike
		// writeAttributeWhenNotEmptyAndNotNull, an empty string still produces an attribute here.
		if (user.getCompany() != null) {
			if (user.getCompany().getLabel() != null) {
				serializer.attribute("", user_comapny_att, user.getCompany().getLabel());
			}
			if (user.getCompany().getAddress() != null) {
				serializer.attribute("", user_company_address_att, user.getCompany().getAddress());
			}
		}

		serializer.endTag("", operator_tag);
	}

	private static void addComment(String comment, XmlSerializer serializer) throws IOException {
		// An empty comment writes nothing; the null case is already filtered out by addOverview.
		if (comment.isEmpty()) {
			return;
		}
		serializer.startTag("", comment_tag);
		serializer.text(comment);
		serializer.endTag("", comment_tag);
	}

	private static void addMeanChecks(MeanMeasurement meanMeasurement, XmlSerializer serializer) throws IOException {
		serializer.startTag("", mean_tag);
		// Mean results share the Parameter element format with single measurements through
		// addParameterRules.
		addParameterRules(meanMeasurement.getResults(), serializer);
		serializer.endTag("", mean_tag);
	}

	private static void addParameterRules(List<MeasurementResult> results, XmlSerializer serializer) throws IOException {
		// Each result with a parameter becomes one Parameter element holding the parameter's
		// name(), passed as true or false, the value to two decimals and the metric unit; e.g.
		// 9.876 is written as 9.88.
		for (MeasurementResult result : results) {
			if (result.getType().getParam() != null) {
				serializer.startTag("", parameter_tag);
				serializer.attribute("", name_att, result.getType().getParam().name());
				serializer.attribute("", paramter_passed_att, String.valueOf(result.isPassed()));
				serializer.attribute("", parameter_value_att, formatParameterValue(result.getValue()));
				serializer.attribute("", parameter_unit_att, result.getType().getParam().getMetricUnit());
				serializer.endTag("", parameter_tag);
			} else {
				CLog.e(TAG, new Throwable("Check type without parameter, will not be parsed"));
			}
		}
	}

	private static void addMeasurements(List<SingleMeasurement> measurements, XmlSerializer serializer) throws IOException {
		for (SingleMeasurement singleMeas : measurements) {

			// The measurement's own timestamp drives its date and time attributes, unlike
			// CreateDate, which uses the export time.
			long currentTime = singleMeas.getTime();
			serializer.startTag("", single_measurement_tag);		//open measurement tag
			serializer.attribute("", measurement_rate, String.valueOf(singleMeas.getSampleRate()));
			serializer.attribute("", date_att, getStandardDateFormat(currentTime));
			serializer.attribute("", time_att, getStandardTimeFormat(currentTime));
			// start_time is the x value of the first data point and is written only when there is
			// data, since getDataPoint(0) needs at least one point.
			if (singleMeas.getData().size() > 0) {
				serializer.attribute("", measurement_start_time, formatTimeValue(singleMeas.getDataPoint(0).getX()));
			}

			// Parameters and Values come after all attributes of SingleMeasurement, because no
			// attribute can be added once child content starts.
			addParameterRules(singleMeas.getResults(), serializer);
			addMeasurementValues(singleMeas.getData(), USE_CSV, values_unit, serializer);

			serializer.endTag("", single_measurement_tag);			//close measurement tag
		}
	}

	private static void addMeasurementValues(List<Double> data, boolean useCSV, String unit, XmlSerializer serializer) throws IOException {
		// An empty sample list writes no Values element.
		if (data.size() > 0) {
			serializer.startTag("", values_tag);
			serializer.attribute("", parameter_unit_att, unit);

			if (useCSV) {
				serializer.attribute("", values_type_att, values_type_csv);
				serializer.text("\r\n");
				for (Double d : data) {
					serializer.text(formatSingleValue(d) + "\r\n");
				}
			} else {
				serializer.attribute("", values_type_att, values_type_xml);
				for (Double d : data) {
					serializer.startTag("", single_value_tag);
					serializer.text(formatSingleValue(d));
					serializer.endTag("", single_value_tag);
				}
			}
			serializer.endTag("", values_tag);
		}
	}

	private static String getStandardDateFormat(long time) {
		// Converts epoch milliseconds to the GMT calendar date in ISO form yyyy-MM-dd.
		return Instant.ofEpochMilli(time).atZone(ZoneId.of(TIME_ZONE)).toLocalDate().toString();
	}

	private static String getStandardTimeFormat(long time) {
		// Gives the GMT time of day; LocalTime toString drops zero seconds and fractions, so the
		// output can be HH:mm, HH:mm:ss or carry a fraction, e.g. 1500 ms gives 00:00:01.500.
		return Instant.ofEpochMilli(time).atZone(ZoneId.of(TIME_ZONE)).toLocalTime().toString();
	}

	private static void writeAttributeWhenNotEmptyAndNotNull(String identifier, String value, XmlSerializer serializer) throws IOException {
		// Skips both null and empty values, so optional fields never appear as blank attributes.
		if (value != null && !value.isEmpty()) {
			serializer.attribute("", identifier, value);
		}
	}

	private static String formatTimeValue(float time) {
		return String.format(LOCALE, timeFormat, time);
	}

	private static String formatParameterValue(double value) {
		return String.format(LOCALE, parameterFormat, value);
	}

	private static String formatSingleValue(double value) {
		return String.format(LOCALE, valueFormat, value);
	}
}
