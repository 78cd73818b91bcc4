/*
 * Maps measurement events to raw sound resources for SoundPlayer; INVALID, like any unmapped
 * variant, yields 0, which SoundPlayer treats as no sound.
 */
package de.syretro.pinchpilotapp.services.audio;

import de.syretro.pinchpilotapp.R;

public class MeasurementSound implements Sound {

    public enum Variants {
        START,
        STOP,
        INVALID,
        PASSED,
        FAILED
    }

    private Variants mSoundVariant;

    public MeasurementSound(Variants soundVariant) {
        mSoundVariant = soundVariant;
    }

    @Override
    public int getResource() {
        switch (mSoundVariant)
        {
            case START:
                return R.raw.measurement_start;
            case STOP:
                return R.raw.measurement_stop;
            case PASSED:
                return R.raw.measurement_passed;
            case FAILED:
                return R.raw.measurement_failed;
            case INVALID:
            // A null variant never gets here: switching on a null enum throws
            // NullPointerException.
            default:
                return 0;
        }

    }
}
