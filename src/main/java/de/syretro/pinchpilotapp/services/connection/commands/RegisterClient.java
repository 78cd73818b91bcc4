/*
 * A command that hands a Messenger to the service's registerClient when run. The Messenger is
 * carried in a parameter object fixed at construction.
 */
package de.syretro.pinchpilotapp.services.connection.commands;

import android.os.Messenger;

public class RegisterClient extends ServiceCommand<RegisterClient.InputParameters> {

	public RegisterClient(RegisterClient.InputParameters parameters) {
		setInputParameters(parameters);
	}

	public void run(BLEServiceCommands service) {
		service.registerClient(getInputParameters().getMessenger());
	}

	public static class InputParameters implements ServiceCommand.InputParameters {
		private final Messenger mMessenger;

		/**
		 * Package-private, so only classes in this package read the stored messenger.
		 */
		Messenger getMessenger() {
			return mMessenger;
		}

		public InputParameters(Messenger messenger) {
			mMessenger = messenger;
		}
	}
}
