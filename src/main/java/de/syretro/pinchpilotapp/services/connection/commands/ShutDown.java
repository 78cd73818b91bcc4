/*
 * A raw-typed command that only calls shutdown on the given service.
 */
package de.syretro.pinchpilotapp.services.connection.commands;

public class ShutDown extends ServiceCommand {
    @Override
    public void run(BLEServiceCommands service) {
        service.shutdown();
    }
}
