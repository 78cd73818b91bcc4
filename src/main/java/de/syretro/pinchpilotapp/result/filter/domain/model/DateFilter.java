/*
 * Filter for a range of calendar dates from a start to a stop date, with a default window around
 * the current day.
 */
package de.syretro.pinchpilotapp.result.filter.domain.model;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class DateFilter extends ResultFilter{
    private final static String TAG = "DateFilter";

    private LocalDate mStartDate;
    private LocalDate mStopDate;

    DateFilter(LocalDate startDate, LocalDate stopDate) {
        super(FilterType.DateRange);
        mStartDate = startDate;
        mStopDate = stopDate;
    }

    public LocalDate getStartDate() {
        return mStartDate;
    }

    public LocalDate getStopDate() {
        return mStopDate;
    }

    @Override
    public Object[] getObjectsForLabelString() {
        Object []ret = new Object[2];
        ret[0] = mStartDate;
        ret[1] = mStopDate;
        return ret;
    }

    /**
     * The filterType argument is ignored and the result is always a DateRange filter. Run on day
     * D, it spans D minus five months to D plus one month, taken in the device's default time
     * zone.
     */
    static ResultFilter getStandardInstance(FilterType filterType){
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        LocalDate stopDate = now.plusMonths(1).toLocalDate();
        LocalDate startDate = stopDate.minusMonths(6);
        return new DateFilter(startDate, stopDate);
    }

    @Override
    public boolean isValid(){
        // Equal start and stop dates count as valid; only a start after the stop fails.
        return !mStartDate.isAfter(mStopDate);
    }
}
