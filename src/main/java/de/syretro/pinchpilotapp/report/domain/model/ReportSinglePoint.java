/*
 * Flattens a StoredSequence into the texts, flags and lists a report on one measuring point reads.
 * All work happens once in the constructor through init, and the getters only return the stored
 * values. Operator, company, customer, unit and unit type are compared by equals against default
 * placeholder objects, and a default or missing one leaves its text null (and the logo empty).
 * init also builds a ResultTable and, per single measurement, a chart outline of the allowed force
 * over time.
 */
package de.syretro.pinchpilotapp.report.domain.model;

import android.text.TextUtils;

import com.github.mikephil.charting.data.Entry;

import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeanMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.MeasurementSequenceBase;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.domain.User;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class ReportSinglePoint {
  private String title;
  private String guideline;
  private String operator;
  private String customer;
  private String company;
  /**
   * An empty array rather than null whenever no operator or company applies.
   */
  private byte[] logo;
  private String system;
  private String measuringDate;
  private String measuringPoint;
  private String closure;
  private String closureType;
  private boolean passed;
  private int requiredMeasCount;
  private List<SingleMeasurement> measurements;
  private MeanMeasurement meanMeasurement;
  private ResultTable resultTable;
  private String deviceName;
  private String calibrationDate;
  private String deviceNum;
  /**
   * Set only to null in init, so getLimit always returns null.
   */
  private String limit;
  private String comment;
  private String pathToCustomerSignature;
  private String operatorSignaturePath;
  /**
   * Stays 0 when the sequence has no directive.
   */
  private float maxForce;
  /**
   * One entry per element of measurements, at the same index; a measurement with missing limits
   * gets an empty list.
   */
  private List<List<Entry>> allowedRegions;

  /** @param pathToCustomerSignature Path to the signaturefile (for pdf printing) */
  public ReportSinglePoint(StoredSequence sequence, String pathToCustomerSignature) {
    this.pathToCustomerSignature = pathToCustomerSignature;
    init(sequence);
  }

  /**
   * Leaves pathToCustomerSignature null.
   */
  public ReportSinglePoint(StoredSequence sequence) {
    init(sequence);
  }

  private void init(StoredSequence sequence) {

    // title and system both come from the unit's description.
    title = sequence.getUnitUnderTest().getDescription();
    guideline = sequence.getDirectiveName();

    // A null operator and the default operator both leave operator and operatorSignaturePath null
    // and the logo empty.
    if (sequence.getOperator() != null
        && !sequence.getOperator().equals(new User(Operator.DEFAULT_OPERATOR))) {
      operator = sequence.getOperator().getName();
      operatorSignaturePath = sequence.getOperator().getFilePath();

      if (sequence.getOperator().getCompany() == null
          || sequence.getOperator().getCompany().equals(new ExecutingCompany(Company.DEFAULT_COMPANY))) {
        company = null;
        logo = new byte[0];

      } else {
        company = sequence.getOperator().getCompany().getLabel();
        // The label gets each address line appended, e.g. label "Label" with address "Main St
        // 1\nTown" becomes "Label, Main St 1, Town".
        String address = splitAddress(sequence.getOperator().getCompany().getAddress());
        if (address.length() > 0) {
          company += address;
        }
        logo = sequence.getOperator().getCompany().getLogo();
      }
    } else {
      operator = null;
      logo = new byte[0];
    }

    // The same rule as for the company: a null or default customer leaves customer null, otherwise
    // the label followed by its address lines.
    if (sequence.getUnitUnderTest().getCustomer() == null
        || sequence.getUnitUnderTest().getCustomer().equals(new Customer(Owner.DEFAULT_OWNER))) {
      customer = null;
    } else {
      String address = splitAddress(sequence.getUnitUnderTest().getCustomer().getAddress());
      customer = sequence.getUnitUnderTest().getCustomer().getLabel();
      if (address.length() > 0) {
        customer += address;
      }
    }

    comment = sequence.getComment();
    system = sequence.getUnitUnderTest().getDescription();

    limit = null;
    // The date of the first single measurement in the device's default time zone, in the short
    // localized date format; with no measurements it is "".
    if (sequence.getSingleMeasurements().size() > 0) {
      measuringDate =
          Instant.ofEpochMilli(sequence.getSingleMeasurements().get(0).getTime())
              .atZone(ZoneId.systemDefault())
              .toLocalDate()
              .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
    } else {
      measuringDate = "";
    }
    if (sequence.getLocation() != null) {
      measuringPoint = sequence.getLocation().getName();
    } else {
      measuringPoint = "";
    }

    // Any result type other than OK counts as not passed.
    passed = sequence.isPassed() == MeasurementResultType.OK;
    // For an unlabelled or default unit, closure and closureType stay null. Empty closure fields
    // are left out like missing ones.
    if (sequence.getUnitUnderTest().getLabel() == null
        || sequence.getUnitUnderTest().equals(UnitUnderTest.getDefaultObject())) {

    } else {
      // Parts are joined with ", ", e.g. label "L1", empty description, serial "S9" and scanner
      // code "X" give "L1, S9, X".
      StringBuilder builder = new StringBuilder(sequence.getUnitUnderTest().getLabel());
      if (!TextUtils.isEmpty(sequence.getUnitUnderTest().getDescription())) {
        builder.append(", ").append(sequence.getUnitUnderTest().getDescription());
      }
      if (!TextUtils.isEmpty(sequence.getUnitUnderTest().getSerialNumber())) {
        builder.append(", ").append(sequence.getUnitUnderTest().getSerialNumber());
      }
      if (!TextUtils.isEmpty(sequence.getUnitUnderTest().getScannerCode())) {
        builder.append(", ").append(sequence.getUnitUnderTest().getScannerCode());
      }
      closure = builder.toString();
      // closureType is built only together with closure, and only for a non-default type. Empty
      // type fields are left out like missing ones.
      if (sequence.getUnitUnderTest().getType() != null
          && !sequence
              .getUnitUnderTest()
              .getType()
              .equals(new UnitUnderTestType(ClosureType.DEFAULT_TYPE))) {
        builder = new StringBuilder(sequence.getUnitUnderTest().getType().getTypeName());

        if (!TextUtils.isEmpty(sequence.getUnitUnderTest().getType().getDescription())) {
          builder.append(", ").append(sequence.getUnitUnderTest().getType().getDescription());
        }
        if (!TextUtils.isEmpty(sequence.getUnitUnderTest().getType().getManufacturer())) {
          builder.append(", ").append(sequence.getUnitUnderTest().getType().getManufacturer());
        }
        if (!TextUtils.isEmpty(sequence.getUnitUnderTest().getType().getFactoryNumber())) {
          builder.append(", ").append(sequence.getUnitUnderTest().getType().getFactoryNumber());
        }
        closureType = builder.toString();
      }
    }

    deviceName = sequence.getSensor().getDeviceInfo().getSensorGroup();

    deviceNum = sequence.getSensor().getDeviceInfo().getSerialNumSys();
    calibrationDate = sequence.getSensor().getDeviceInfo().getCalibrationDate();
    requiredMeasCount = sequence.getRequiredMeasurementCount();

    // The list is copied, the measurement objects themselves are shared with the sequence.
    measurements = new ArrayList<>(sequence.getSingleMeasurements().size());
    measurements.addAll(sequence.getSingleMeasurements());

    meanMeasurement = sequence.getMeanMeasurement();

    // A null mean measurement gives a table without a mean column.
    resultTable = new ResultTable(sequence.getSingleMeasurements(), sequence.getMeanMeasurement());
    // Without a peak limit the sensor type's maximum force is used; otherwise the peak limit plus
    // 10%, e.g. 150 becomes 165.
    if (sequence.getDirective() != null) {
      if (Double.isNaN(sequence.getPeakLimitValue())) {
        maxForce = sequence.getSensor().getDeviceInfo().getType().getMaxForce();
      } else {
        maxForce = (float) sequence.getPeakLimitValue() * 1.1f;
      }
    }

    // Must run after measurements is filled, since the outline builder iterates that field.
    allowedRegions = getAllowedRegionsForSequence(sequence);
  }

  /**
   * Prefixes each line of address with ", ", whatever line ending it uses. address must not be
   * null, and an empty address yields "", so nothing is appended for it.
   */
  private String splitAddress(String address) {
    if (address.isEmpty()) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    // For example "A\r\nB" splits into two lines and gives ", A, B".
    for (String addressLine : address.split("\r\n|\r|\n")) {
      builder.append(", ").append(addressLine);
    }
    return builder.toString();
  }

  public String getTitle() {
    return title;
  }

  public String getGuideline() {
    return guideline;
  }

  public String getOperator() {
    return operator;
  }

  public String getCustomer() {
    return customer;
  }

  public String getSystem() {
    return system;
  }

  public String getLimit() {
    return limit;
  }

  public String getMeasuringPoint() {
    return measuringPoint;
  }

  public String getMeasuringDate() {
    return measuringDate;
  }

  public boolean isPassed() {
    return passed;
  }

  public String getClosure() {
    return closure;
  }

  public String getClosureType() {
    return closureType;
  }

  public int getRequiredMeasCount() {
    return requiredMeasCount;
  }

  public List<SingleMeasurement> getMeasurements() {
    return measurements;
  }

  public MeanMeasurement getMeanMeasurement() {
    return meanMeasurement;
  }

  public ResultTable getResultTable() {
    return resultTable;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getCalibrationDate() {
    return calibrationDate;
  }

  public String getDeviceNum() {
    return deviceNum;
  }

  public float getMaxForce() {
    return maxForce;
  }

  public String getComment() {
    return comment;
  }

  public String getPathToCustomerSignature() {
    return pathToCustomerSignature;
  }

  public String getOperatorSignaturePath() {
    return operatorSignaturePath;
  }

  public byte[] getLogo() {
    return logo;
  }

  public String getCompany() {
    return company;
  }

  /**
   * Builds for each measurement a ten-point step outline: trigger threshold from the start time to
   * 0, dynamic start limit up to staticTime, peak limit up to dynamic time plus staticTime, static
   * limit up to the total time, then residual limit up to the end time. Each step up or down is
   * drawn as a near-vertical edge by nudging x by a factor of 1.001 or 1.0001. Only staticTime
   * depends on the measurement index; all other limits are read from the sequence and are the same
   * in each pass.
   */
  private List<List<Entry>> getAllowedRegionsForSequence(MeasurementSequenceBase sequence) {
    List<List<Entry>> allowedRegions = new ArrayList<>(sequence.getSingleMeasurements().size());
    int i = 0;
    for (SingleMeasurement measurement : measurements) {
      double peakLimit = sequence.getPeakLimitValue();
      double triggerThreshold = sequence.getTriggerThreshold();
      double maxTime = sequence.getTotalTime();
      double minTime = sequence.getDynamicTime();
      double statLimit = sequence.getStaticLimit();
      double residualLimit = sequence.getResidualValue();
      double staticTime = sequence.getDynamicThresholdTime(i);
      double dynStartLimit = sequence.getDynamicStartThreshold();

      // Missing optional limits fall back: dynamic start to the trigger threshold, static time to
      // 0.0001, residual and static limit to 0.
      if (Double.isNaN(dynStartLimit)) {
        dynStartLimit = triggerThreshold;
      }
      if (Double.isNaN(staticTime)) {
        staticTime = 0.0001;
      }
      if (Double.isNaN(residualLimit)) {
        residualLimit = 0.0;
      }
      if (Double.isNaN(statLimit)) {
        statLimit = 0;
      }

      // Without a peak limit, trigger threshold or dynamic time (NaN or Double.MAX_VALUE) the
      // outline is empty, still added so indices keep matching measurements.
      if (peakLimit == Double.MAX_VALUE
          || Double.isNaN(peakLimit)
          || triggerThreshold == Double.MAX_VALUE
          || Double.isNaN(triggerThreshold)
          || minTime == Double.MAX_VALUE
          || Double.isNaN(minTime)) {
        allowedRegions.add(new ArrayList<>(0));
      } else {
        // A missing total time, or one shorter than the dynamic time plus the static time, becomes
        // that sum, so the static segment never runs backwards.
        if (Double.isNaN(maxTime) || maxTime < minTime + staticTime) {
          maxTime = minTime + staticTime;
        }

        float peakLimitF = (float) peakLimit;
        float triggerTresholdF = (float) triggerThreshold;
        float statLimitF = (float) statLimit;
        float staticTimeF = (float) staticTime;
        float dynStartF = (float) dynStartLimit;
        float minTimeF = (float) (minTime + staticTime);
        float maxTimeF = (float) maxTime + 0.0f;
        float residualLimitF = (float) residualLimit;

        List<Entry> vals = new ArrayList<>(4);
        // E.g. trigger 10, no dynamic start, staticTime 0.2, peak 150, dynamic time 0.5, static
        // 25, total 1.0, residual 5 give points (start,10), (0,10), (0,10), (0.2,10),
        // (0.2002,150), (0.7,150), (0.70007,25), (1.0,25), (1.0001,5), (end,5).
        vals.add(new Entry((float) sequence.getStartTime(), triggerTresholdF));
        vals.add(new Entry(0, triggerTresholdF));
        vals.add(new Entry(0, dynStartF));
        vals.add(new Entry(staticTimeF, dynStartF));
        vals.add(new Entry(staticTimeF * 1.001f, peakLimitF));
        vals.add(new Entry(minTimeF, peakLimitF));
        vals.add(new Entry(minTimeF * 1.0001f, statLimitF));
        vals.add(new Entry(maxTimeF, statLimitF));
        vals.add(new Entry(maxTimeF * 1.0001f, residualLimitF));
        vals.add(new Entry((float) sequence.getEndTime(), residualLimitF));
        allowedRegions.add(vals);
      }
      i++;
    }
    return allowedRegions;
  }

  /**
   * Index follows getMeasurements; an index outside it throws IndexOutOfBoundsException from the
   * list.
   */
  public List<Entry> getAllowedRegion(int measurementIndex) {
    return allowedRegions.get(measurementIndex);
  }
}
