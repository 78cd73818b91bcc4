/*
 * Plays short sound effects through one SoundPool, loading a sample per request and starting it
 * from the load-complete callback. The constructor builds the pool, with the legacy constructor on
 * Lollipop and older and the Builder otherwise, and registers the listener before any load can
 * happen. playSound asks a Sound for its resource, unloads the previously loaded sample and loads
 * the new one. Playback then starts asynchronously once loading finishes. The context is held
 * weakly, and the enabled flag is checked on every playSound call.
 */
package de.syretro.pinchpilotapp.services.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import de.syretro.pinchpilotapp.utilities.CLog;

import java.lang.ref.WeakReference;

public class SoundPlayer {
    private static final String TAG = "SoundPlayer";

    private WeakReference<Context> mContext;
    private boolean mEnabled;
    private SoundPool mPlayer;
    /**
     * Id of the last loaded sample; 0 means nothing has been loaded yet, so no unload is
     * attempted.
     */
    private int mLastSampleId = 0;
    public SoundPlayer(Context context, boolean enabled) {
        this.mContext = new WeakReference<>(context);
        mPlayer = getSoundPlayer();
        mPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                Log.d(TAG,"Sound loaded with sample id="+sampleId);
                // Plays at full volume on both channels, priority 1, no loop, normal rate.
                soundPool.play(sampleId, 1, 1, 1, 0, 1f);
            }
        });
        this.mEnabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean getEnabled(){
        return this.mEnabled;
    }

    public void playSound(Sound sound) {
        if(mContext.get() != null && mEnabled) {
            int resource = sound.getResource();
            if (resource == 0) {
                Log.e(TAG,"sound has no resource");
                return;
            }
            // Releases the previous sample before loading the next, so repeated calls do not pile
            // up samples in the pool.
            if (mLastSampleId != 0) {
                mPlayer.unload(mLastSampleId);
            }
            mLastSampleId = mPlayer.load(mContext.get(),resource,1);
        }
        else {
            Log.e(TAG,"context not found or audio disabled");
        }
    }


    private SoundPool getSoundPlayer()
    {
        SoundPool p;
        // Lollipop and older use the deprecated constructor with one stream on the notification
        // stream; newer versions describe the sound by its sonification usage instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            p = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
            CLog.d(TAG,"sound player initialized with SDK LOLLIPOP");
        }
        else {
            SoundPool.Builder b = new SoundPool.Builder();
            b.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            p = b.build();
            CLog.d(TAG,"sound player initialized with current SDK");
        }
        return  p;
    }
}
