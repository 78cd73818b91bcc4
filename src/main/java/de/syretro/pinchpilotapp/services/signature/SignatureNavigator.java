/*
 * Lets the presenter end the signature screen with a success flag.
 */
package de.syretro.pinchpilotapp.services.signature;

public interface SignatureNavigator {

    void returnWithResult(String filePath, boolean successful);
}
