/*
 * Simulated FM 100 device whose signal imitates one force event. Each generateValues call draws a
 * new peak, decay time, plateau force and plateau length, then lets the base class fill the list.
 * Every sample sums a decaying fast sine, a ramped static force and small noise, and streaming
 * begins TARING_TIME ms after start.
 */
package de.syretro.pinchpilotapp.services.connection.simulators;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.services.connection.BLEDeviceUpdater;

public class FacilityDeviceSimulator extends DTDeviceSimulator {
	private static final double START_DURATION = 0.2;
	private static final double SCALE = 380;
	private static final double STATIC_FORCE = 23d;
	private static final long TARING_TIME = 500;
	private static final double RANDOM_SCALE = 30d;
	private static final double RANDOM_DAMPING = 2d;
	private static final double RANDOM_STATIC_FORCE = 60d;
	private static final double RANDOM_TOTAL_DURATION = 2d;
	private static final double NOISE = 1d;
	public static final String NAME = "FM 100 BT";
	public static final String UUID = "00:00:00:02";
	private static final double DAMPING = 1;
	private static final double TOTAL_DURATION = 3.5d;


	private double mMaximum;
	private double mDamping;
	private double mStaticForce;
	private double mTotalDuration;

	public FacilityDeviceSimulator(BLEDeviceUpdater updater) {
		super(updater,UUID,NAME,DTDeviceTypes.FM100.getGroup());
		mTaringTime = TARING_TIME;
	}

	@Override
	protected void generateValues() {
		// Parameters must be drawn before super.generateValues, which calls getValueForIndex; each
		// random fraction is 0.00 to 0.99, so mMaximum ranges from 380 to 409.7.
		mMaximum = SCALE + RANDOM_SCALE * (mRandom.nextInt(100) / 100.0);
		mDamping = +DAMPING + RANDOM_DAMPING * (mRandom.nextInt(100) / 100.0);
		mStaticForce = STATIC_FORCE + RANDOM_STATIC_FORCE
				* (mRandom.nextInt(100) / 100.0);
		mTotalDuration = TOTAL_DURATION + RANDOM_TOTAL_DURATION
				* (mRandom.nextInt(100) / 100.0);
		super.generateValues();
	}

	@Override
	protected double getValueForIndex(int index, double offset) {
		if ((index*mRate.getInterval()) < offset){
			return 0;
		}

		// Time since onset shrinks the oscillation linearly: with mDamping 2 and 0.5 elapsed the
		// factor is 0.75, and past mDamping it stays 0.
		double damping = mDamping - (index*mRate.getInterval()-offset);

		if (damping < 0) {
			damping = 0;
		}else{
			damping = damping/mDamping;
		}
		
		// The sine repeats every rate * 0.5 samples and spans 0 to damping * mMaximum.
		return (damping * (mMaximum / 2))
				* (Math.sin(Math.PI * 3 / 2
						+ (index - offset * mRate.getRate())
						/ (mRate.getRate() * 0.5) * Math.PI * 2) + 1) +
				getStaticForce(index, offset) + getNoise();

	}

	private double getNoise() {
		return mRandom.nextInt(100) / 100.0 * NOISE;
	}

	private double getStaticForce(int index, double offset) {
		if (index*mRate.getInterval() < offset) {
			return 0;
		}
		// Rises linearly to mStaticForce over START_DURATION; at 0.1 elapsed it is half of
		// mStaticForce.
		if (index*mRate.getInterval() < offset+START_DURATION) {
			return (index*mRate.getInterval()-offset)/START_DURATION*mStaticForce;
		}

		if (index*mRate.getInterval() <  offset + mTotalDuration) {
			return mStaticForce;
		}

		// After the plateau the force settles at STATIC_FORCE / 4.6, which is 5.
		return STATIC_FORCE / 4.6;
	}

}
