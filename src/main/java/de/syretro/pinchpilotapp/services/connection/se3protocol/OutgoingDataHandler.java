package de.syretro.pinchpilotapp.services.connection.se3protocol;

import android.os.Handler;
import android.util.Log;

import com.norlelin.terminalio.TIOConnection;

import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.BaseTelegram;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class takes care of sending all queued telegrams.
 * Correct order is preserved and timeouts for responses are automatically handled.
 * Once response is received the next telegram is sent until the stream of telegrams ends.
 */

class OutgoingDataHandler {
    private static final String TAG = "OutgoingDataHandler";
    /**
     * Milliseconds, as passed to postDelayed.
     */
    private static final int RESPONSE_TIMEOUT = 300;
    private static final int NO_ANSWER_RETRY_ATTEMPTS = 2; // in addition to original send attempt

    private TIOConnection mConnection;
    private LinkedBlockingQueue<BaseTelegram> mSendTelegrams;
    private Handler mWatchdogHandler;
    private Runnable mTelegramWatchdog;
    private int mOutgoingSentenceNumber;
    private int mRetryCounter;
    private DataOutCallback mListener;


    OutgoingDataHandler(TIOConnection connection, DataOutCallback listener) {
        // Capacity 10. When the queue is full, offer in putTelegram returns false and the new
        // telegram is not queued.
        mSendTelegrams = new LinkedBlockingQueue<>(10);
        mConnection = connection;
        // The Handler binds to the Looper of the constructing thread, so the watchdog runs on that
        // thread. Construction needs a Looper thread.
        mWatchdogHandler = new Handler();
        mOutgoingSentenceNumber = 0;
        mRetryCounter = 0;
        mListener = listener;
    }

    /**
     * Counts 1 to 254 and then wraps, so 254 is followed by 0 and 255 is never produced.
     */
    private int getNextOutgoingSentenceNumber() {
        mOutgoingSentenceNumber++;
        if (mOutgoingSentenceNumber >= 255) {
            mOutgoingSentenceNumber = 0;
        }
        return mOutgoingSentenceNumber;
    }

    void putTelegram(BaseTelegram newTelegram) {
        // Emptiness is checked before the insert, so only a telegram added to an empty queue is
        // sent here. Later ones wait for continueSending.
        boolean isQueueEmptyBeforeInsert = mSendTelegrams.isEmpty();

        mSendTelegrams.offer(newTelegram);
        if (isQueueEmptyBeforeInsert) {
            // if before array was empty then send top message and watch for answer
            sendTelegram(mSendTelegrams.peek());
        }
    }

    /**
     * This should be called by the connection service to continue the process of sending
     * all telegrams. If there are no more pending they wont be sent.
     * Timeout for answer will be restarted
     */
    void continueSending() {
        // Stopping the watchdog also resets the retry counter for the next telegram.
        stopWatchdog();
        if (!mSendTelegrams.isEmpty()) {
            sendTelegram(mSendTelegrams.peek());
        }
    }

    /**
     * Removes the head, the telegram awaiting its answer, without sending the next one. Only
     * continueSending or putTelegram sends again.
     */
    BaseTelegram pollLastTelegram() {
        stopWatchdog();
        return mSendTelegrams.poll();
    }

    private void startWatchDog() {
        mTelegramWatchdog = new Runnable() {
            @Override
            public void run() {
                watchDogEllapsed();
            }
        };
        mWatchdogHandler.postDelayed(mTelegramWatchdog, RESPONSE_TIMEOUT);
    }

    private void stopWatchdog() {
        // Does nothing when no watchdog is pending, so the retry counter is only reset after an
        // active wait.
        if (mWatchdogHandler != null && mTelegramWatchdog != null) {
            mWatchdogHandler.removeCallbacks(mTelegramWatchdog);
            mRetryCounter = 0;
            mTelegramWatchdog = null;
        }

    }

    private void watchDogEllapsed() {
        // Post-increment: with 2 retries a telegram goes out three times in total, and the fourth
        // timeout-free check calls onSendingTimedOut.
        if (mRetryCounter++ < NO_ANSWER_RETRY_ATTEMPTS) {
            Log.d(TAG, "watchDogEllapsed: Answer timed out, resending last telegram");
            resendLastTelegram();
            startWatchDog();
        } else {
            Log.d(TAG, "watchDogEllapsed: Peripheral not Answering, Retry timed out");
            mListener.onSendingTimedOut();
        }
    }

    private void sendTelegram(BaseTelegram telegram) {
        if (mConnection != null) {
            // The watchdog is armed before transmitting, so a transmit that throws is still resent
            // on timeout.
            startWatchDog();
            try {
                telegram.setSentenceNumber(getNextOutgoingSentenceNumber());
                mConnection.transmit(telegram.serialize());
            } catch (IOException | InvalidParameterException e) {
                CLog.e(TAG, e);
            }
        } else {
            CLog.e(TAG, new Throwable("sendTelegram: No connection available - Tried to send Telegram"));
        }
    }


    /**
     * This function is called when no answer has been received for the specified timeout
     */
    private void resendLastTelegram() {
        BaseTelegram topTelegram = mSendTelegrams.peek();
        if (!mSendTelegrams.isEmpty() && mConnection != null && topTelegram != null) {
            // A resend takes a new sentence number rather than reusing the one from the earlier
            // attempt.
            topTelegram.setSentenceNumber(getNextOutgoingSentenceNumber());
            try {
                mConnection.transmit(topTelegram.serialize());
            } catch (IOException e) {
                CLog.e(TAG, e);
            } catch (InvalidParameterException e) {
                Log.w(TAG, "Invalid Parameter:" + topTelegram.toString());
                CLog.e(TAG, new Throwable(e + " " + topTelegram.toString()));
            }
        } else {
            CLog.e(TAG, new Throwable("Try to resend a not existing Telegram."));
        }
    }

    public void close() {
        Log.d(TAG, "Close()");
        stopWatchdog();
        mSendTelegrams.clear();
        mConnection = null;
        // With -1 stored, the next number handed out is 0.
        mOutgoingSentenceNumber = -1; // reset

        Log.d(TAG, "Close() finished");
    }

    /* Callbacks for outgoing data events */
    public interface DataOutCallback {
        void onSendingTimedOut();
    }

}
