package de.syretro.pinchpilotapp.data.local;

/**
 * Implementations carry their own target, so filter() takes no arguments and returns nothing.
 */
public abstract class DAOFilter {
    /**
     * Applies this filter.
     */
    public abstract void filter();
}
