package de.syretro.pinchpilotapp.services.connection.se3protocol;

import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.BaseTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.InvalidTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.TelegramFactory;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for evaluating the current stream of incoming data.
 * It will recognize single telegrams in the stream and produce appropriate class objects which can
 * be handled by subscribers.
 */

class IncomingDataHandler {
    private static final String TAG = "IncomingDataHandler";

    private LinkedBlockingQueue<Byte> mIncomingData;
    private LinkedBlockingQueue<BaseTelegram> mReceivedTelegrams;
    /**
     * -1 means no valid telegram has been accepted yet, so the first sentence number is never
     * compared with a predecessor.
     */
    private int mLastSentenceNumber;

    IncomingDataHandler() {
        mIncomingData = new LinkedBlockingQueue<>();
        mLastSentenceNumber = -1;
        mReceivedTelegrams = new LinkedBlockingQueue<>();
    }

    /**
     * @return Returns the first received Telegrams. null if none.
     */
    BaseTelegram pollTelegram() {
        return mReceivedTelegrams.poll();
    }

    /**
     * This method should be called each time data has been received from the peripheral device. It
     * will evaluate the data and recognize single telegrams.
     *
     * @param newData the newly arrived data from the peripheral
     */
    void putNewData(byte[] newData) {
        for (Byte element : newData) {
            try {
                // Waits at most 50 ms per byte. The queue has no capacity bound, so offer normally
                // succeeds at once. A byte that cannot be queued is logged and dropped, and the
                // loop goes on with the next byte.
                if (mIncomingData.offer(element, 50, TimeUnit.MILLISECONDS)) {
                    // check if telegram end reached
                    if (element == SE3Protocol.TRAILER) {
                        interpretData();
                    }
                } else {
                    Throwable insertError = new Throwable("Could not insert new element in received byte queue");
                    CLog.e(TAG, insertError);
                }
            } catch (Exception bufferError) {
                CLog.e(TAG, bufferError);
            }
        }
    }

    /**
     * Called by putNewData to recognize telegram and deliver class representation if possible
     */
    private void interpretData() {
        // Drains the buffer up to and including the first TRAILER. Any stray bytes before the
        // HEADER become part of the same package.
        ArrayList<Byte> workPackage = new ArrayList<>();
        do {
            // this takes data element from buffer and adds it to the current working package
            Byte nextByte = mIncomingData.poll();
            // Should not happen right after a TRAILER was queued. If it does, the bytes already
            // taken are discarded.
            if (nextByte == null) {
                CLog.e(TAG, new Throwable("unexpected end of queue - telegram partly lost"));
                return;
            }
            workPackage.add(nextByte);
            if (nextByte == SE3Protocol.TRAILER) {
                produceTelegram(workPackage);
                return;
            }
        } while (true);
    }

    /**
     * This function combines the deserialization and productio of the Telegram class representation.
     * it can still drop the recognized byte array
     *
     * @param byteData the byte array which holds the data from the telegram
     */
    private void produceTelegram(ArrayList<Byte> byteData) {
        BaseTelegram resultTelegram = TelegramFactory.createTelegram(byteData);

        // Invalid telegrams are logged and dropped, and mLastSentenceNumber is left unchanged.
        if (!(resultTelegram instanceof InvalidTelegram)) {
            mReceivedTelegrams.add(resultTelegram);
            if (mLastSentenceNumber != -1) {
                // Numbers wrap at 256, so 255 is expected to be followed by 0. A gap is only
                // logged; the telegram was already queued.
                if (((mLastSentenceNumber + 1) % 256) != resultTelegram.getSentenceNumber()) {
                    Throwable wrongSentenceNumber =
                            new Throwable("interpretData: received wrong sentence number");
                    CLog.e(TAG, wrongSentenceNumber);
                }
            }
            // Resynchronises to the received number, so a single gap gives one log entry rather
            // than one for every later telegram.
            mLastSentenceNumber = resultTelegram.getSentenceNumber();
        } else {
            Throwable invalidTelegram =
                    new Throwable("interpretData: Invalid telegram received, data=" + resultTelegram);
            CLog.e(TAG, invalidTelegram);
        }
    }

}
