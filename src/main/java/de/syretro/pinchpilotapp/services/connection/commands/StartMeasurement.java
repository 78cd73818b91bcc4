/*
 * A command that starts measurement on the service. When run, it forwards the Byte rate captured
 * in its parameters.
 */
package de.syretro.pinchpilotapp.services.connection.commands;

public class StartMeasurement extends ServiceCommand<StartMeasurement.InputParameters> {

	public StartMeasurement(StartMeasurement.InputParameters parameters) {
		setInputParameters(parameters);
	}


	public void run(BLEServiceCommands service) {
		// The boxed rate is unboxed nowhere here, so a null rate reaches startMeasurement as null.
		service.startMeasurement(getInputParameters().getRate());
	}

	public static class InputParameters implements ServiceCommand.InputParameters {
		private final Byte mRate;

		public InputParameters(Byte rate) {
			mRate = rate;
		}

		Byte getRate() {
			return mRate;
		}
	}
}
