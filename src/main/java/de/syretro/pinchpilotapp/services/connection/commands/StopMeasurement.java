/*
 * A command with no parameters whose run calls stopMeasurement. Its empty InputParameters type
 * only fills the generic parameter, and no value is ever set.
 */
package de.syretro.pinchpilotapp.services.connection.commands;

public class StopMeasurement extends ServiceCommand<StopMeasurement.InputParameters> {


	public StopMeasurement() {

	}

	public void run(BLEServiceCommands service) {
		service.stopMeasurement();
	}

	static class InputParameters implements ServiceCommand.InputParameters {
	}
}
