/*
 * Filter on free text, used by FilterFactory for the Door and Operator types.
 */
package de.syretro.pinchpilotapp.result.filter.domain.model;

public class StringFilter extends ResultFilter{

    private String mFilterString;

    StringFilter(FilterType filterType, String filterString) {
        super(filterType);
        mFilterString = filterString;
    }

    public String getFilterString() {
        return mFilterString;
    }

    @Override
    public Object[] getObjectsForLabelString() {
        Object []ret = new Object[1];
        ret[0] = mFilterString;
        return ret;
    }

    public static ResultFilter getStandardInstance(FilterType filterType){
        return new StringFilter(filterType, "");
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
