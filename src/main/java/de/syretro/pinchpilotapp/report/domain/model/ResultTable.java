/*
 * Flattens the results of the single measurements and an optional mean measurement into table
 * cells, each keyed by a 1-based measurement column and a 1-based parameter row. Columns are
 * titled "1" to n, then "mean" for the mean. Parameter rows are numbered in the order parameters
 * are first seen across all measurements, and Unknown parameters are skipped.
 */
package de.syretro.pinchpilotapp.report.domain.model;

import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.ForceMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeanMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ResultTable {

  public static final String MEASUREMENT_MEAN = "mean";
  private List<ResultTableEntry> mEntries;
  private List<String> mMeasurementTitles;
  private List<ParameterType> mForceParams;

  private int mMeasurementCount;
  private int mParameterCount;

  public ResultTable(List<SingleMeasurement> singleMeasurements, MeanMeasurement meanMeasurement) {
    boolean includeMeanValue = meanMeasurement != null;
    EnumMap<ParameterType, Integer> paramsMap = new EnumMap<>(ParameterType.class);
    // The mean counts as one more column after the single measurements.
    mMeasurementCount = singleMeasurements.size() + (includeMeanValue ? 1 : 0);

    // init title arrays
    mMeasurementTitles = new ArrayList<>();
    mForceParams = new ArrayList<>();
    mEntries = new ArrayList<>();

    for (int i = 0; i < singleMeasurements.size(); i++) {
      mMeasurementTitles.add(String.valueOf(i + 1));
      addResultsForMeasurement(singleMeasurements.get(i), i + 1, mForceParams, paramsMap);
    }

    if (includeMeanValue) {
      mMeasurementTitles.add(MEASUREMENT_MEAN);
      addResultsForMeasurement(
          meanMeasurement, singleMeasurements.size() + 1, mForceParams, paramsMap);
    }

    // The number of distinct parameters, Unknown excluded.
    mParameterCount = mForceParams.size();
  }

  /**
   * A parameter not yet in paramsMap gets the next row, so results [A, B] in column 1 and [B, C]
   * in column 2 give rows A 1, B 2, C 3, and B in column 2 lands in cell (2, 2). A parameter
   * repeated within one measurement adds a second entry for the same cell.
   */
  private void addResultsForMeasurement(
      ForceMeasurement meanMeasurement,
      int index,
      List<ParameterType> forceParams,
      Map<ParameterType, Integer> paramsMap) {
    for (MeasurementResult mRes : meanMeasurement.getResults()) {
      if (mRes.getType().getParam() == ParameterType.Unknown) continue;
      if (!paramsMap.containsKey(mRes.getType().getParam())) {
        forceParams.add(mRes.getType().getParam());
        paramsMap.put(mRes.getType().getParam(), paramsMap.size());
      }
      mEntries.add(
          new ResultTableEntry(
              mRes.getValue(), mRes.isPassed(), index, paramsMap.get(mRes.getType().getParam()) + 1));
    }
  }

  public int getMeasurementCount() {
    return mMeasurementCount;
  }

  public int getParameterCount() {
    return mParameterCount;
  }

  public List<String> getMeasurementTitles() {
    return mMeasurementTitles;
  }

  public List<ParameterType> getForceParams() {
    return mForceParams;
  }

  public List<ResultTableEntry> getEntries() {
    return mEntries;
  }
}
