/*
 * Filter that picks one value out of a known list of allowed values. It is valid only while that
 * list contains the chosen value.
 */
package de.syretro.pinchpilotapp.result.filter.domain.model;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class DataSetFilter<T extends Serializable> extends ResultFilter{

    protected ArrayList<T> mDataSet;

    private T mSelectedValue;

    public DataSetFilter(ArrayList<T> dataSet, T selectedValue, FilterType filterType) {
        super(filterType);
        mSelectedValue = selectedValue;
        mDataSet = dataSet;

    }

    public T getSelectedValue() {
        return mSelectedValue;
    }

    @Override
    public Object[] getObjectsForLabelString() {
        Object []ret = new Object[1];
        ret[0] = mSelectedValue;
        return ret;
    }

    public ArrayList<Serializable> getDataSet(){
        // Returns a fresh copy widened to Serializable, so changes made to it do not reach
        // mDataSet.
        ArrayList<Serializable> result = new ArrayList<>(mDataSet.size());
        result.addAll(mDataSet);
        return result;
    }

    @Override
    public boolean isValid(){
        // Uses equals; a null selection passes only if the list holds null.
        return mDataSet.contains(mSelectedValue);
    }
}
