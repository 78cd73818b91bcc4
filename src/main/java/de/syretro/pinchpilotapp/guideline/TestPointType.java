/*
 * Test point identity as a string, compared through equalsIdentifier.
 */
package de.syretro.pinchpilotapp.guideline;

public interface TestPointType {
    String getIdentifier();
    boolean equalsIdentifier(String identifier);
}
