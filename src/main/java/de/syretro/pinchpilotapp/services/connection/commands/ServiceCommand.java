/*
 * Base class for command objects. Subclass constructors store their parameters through
 * setInputParameters, and run later reads them to call one service method.
 */
package de.syretro.pinchpilotapp.services.connection.commands;

public abstract class ServiceCommand<P extends ServiceCommand.InputParameters> {

	private P mInputParameters;

	void setInputParameters(P inputParameters) {
		this.mInputParameters = inputParameters;
	}

	P getInputParameters() {
		return mInputParameters;
	}

	interface InputParameters {
	}

	public abstract void run(BLEServiceCommands service);
}
