/*
 * Gives SoundPlayer the low-battery sound resource for the LOW variant.
 */
package de.syretro.pinchpilotapp.services.audio;

import de.syretro.pinchpilotapp.R;

public class BatteryStatusSound implements Sound {


    public enum Variants {
        LOW
    }

    private Variants mSoundVariant;

    public BatteryStatusSound(Variants soundVariant) {
        mSoundVariant = soundVariant;
    }

    @Override
    public int getResource() {
        if(mSoundVariant == Variants.LOW )
        {
            return R.raw.low_battery;
        }

        // Reached only when the variant is null; 0 makes SoundPlayer log an error and play
        // nothing.
        return 0;
    }
}
