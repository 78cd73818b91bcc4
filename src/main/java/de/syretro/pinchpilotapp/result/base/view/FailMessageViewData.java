/*
 * Pairs a rule failure message with the parameter type it concerns and a growable list of indices
 * that starts with the index given at construction.
 */
package de.syretro.pinchpilotapp.result.base.view;

import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;
import de.syretro.pinchpilotapp.guideline.rules.RuleFailMessage;

import java.util.ArrayList;
import java.util.List;

public class FailMessageViewData {
    private List<Integer> mIndices;
    private final RuleFailMessage mMessage;
    private final ParameterType mParameterType;

    public FailMessageViewData(RuleFailMessage message,
                               ParameterType type,
                               int index){
        mMessage = message;
        mParameterType = type;
        // Capacity 3 is only the initial size; the list grows if more indices are added to it.
        mIndices = new ArrayList<>(3);
        mIndices.add(index);

    }

    public RuleFailMessage getMessage() {
        return mMessage;
    }

    public List<Integer> getIndices() {
        // Returns the field itself, so an index a caller adds to this list becomes part of this
        // object.
        return mIndices;
    }

    public ParameterType getParameterType() {
        return mParameterType;
    }


}
