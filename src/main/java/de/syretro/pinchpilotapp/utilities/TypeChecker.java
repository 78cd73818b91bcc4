package de.syretro.pinchpilotapp.utilities;

/**
 * A class for checking types.
 */
public class TypeChecker {
    /**
     * Determines whether an array of objects is an array of a selected class.
     * @param array the array to check
     * @param type the class to check
     * @return true if the array has at least 1 element and its component type is assignable from <b>type</b>
     */
    public static boolean isArrayOfType(Object[] array, Class<?> type) {
        // An empty array always gives false. The component type must be a supertype of type:
        // Object[] with String.class gives true, String[] with Object.class gives false.
        return (array.length > 0 && array.getClass().getComponentType() != null) && array.getClass().getComponentType().isAssignableFrom(type);
    }
}
