/*
 * Supplies a raw sound resource id to SoundPlayer, with 0 meaning no sound.
 */
package de.syretro.pinchpilotapp.services.audio;

public interface Sound
{
    int getResource();

}
