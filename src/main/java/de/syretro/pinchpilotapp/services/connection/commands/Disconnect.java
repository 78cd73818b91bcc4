/*
 * A command with no parameters whose run only calls disconnect on the service it is given.
 */
package de.syretro.pinchpilotapp.services.connection.commands;

public class Disconnect extends ServiceCommand<Disconnect.InputParameters> {

	public Disconnect() {

	}

	public void run(BLEServiceCommands service) {
		service.disconnect();

	}

	static class InputParameters implements ServiceCommand.InputParameters {

	}
}
