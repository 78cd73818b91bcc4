/*
 * A command that asks the service to connect. When run, it passes the string stored in its
 * parameters to connect as the device address.
 */
package de.syretro.pinchpilotapp.services.connection.commands;

public class Connect extends ServiceCommand<Connect.InputParameters> {

	public Connect(Connect.InputParameters parameters) {
		setInputParameters(parameters);
	}

	public void run(BLEServiceCommands service) {
		service.connect(getInputParameters().getUuid());
	}

	public static class InputParameters implements ServiceCommand.InputParameters {
		private final String mUuid;

		public InputParameters(String uuid) {
			mUuid = uuid;
		}

		public String getUuid() {
			return mUuid;
		}
	}
}
