/*
 * A command that, when run, passes the Messenger stored at construction to the service's
 * unregisterClient, taking the same path as RegisterClient.
 */
package de.syretro.pinchpilotapp.services.connection.commands;

import android.os.Messenger;

public class UnRegisterClient extends ServiceCommand<UnRegisterClient.InputParameters> {
    public UnRegisterClient(InputParameters parameters) {
        setInputParameters(parameters);
    }

    @Override
    public void run(BLEServiceCommands service) {
        // The parameter object is read without a check, so a null passed to the constructor makes
        // this line throw NullPointerException.
        service.unregisterClient(getInputParameters().getMessenger());
    }

    public static class InputParameters implements ServiceCommand.InputParameters {
        private final Messenger mMessenger;

        Messenger getMessenger() {
            return mMessenger;
        }

        public InputParameters(Messenger messenger) {
            mMessenger = messenger;
        }
    }
}
