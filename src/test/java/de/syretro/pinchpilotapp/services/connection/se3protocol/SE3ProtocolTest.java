/*
 * Checks the SE3 wire format in both directions. It covers what TelegramFactory-built requests
 * serialize to, and how TelegramFactory.createTelegram turns raw bytes into typed telegrams or
 * into an InvalidTelegram with an error text. It also checks how IncomingDataHandler cuts a byte
 * stream, handed over in arbitrary pieces, into telegrams. gaugeTelegram is a separate encoder, so
 * parsing is checked against bytes not produced by the code under test; SE3ProtocolManagerTest
 * reuses it to play the gauge.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.ConfigOperation;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Config;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Mode;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3State;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.BaseTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.ConfigTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.InvalidTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.StatusTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.TelegramFactory;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.VersionTelegram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * Job 18, the SE3 telegrams: framing, length, checksum and escaping of what the app sends, and
 * how received bytes become telegrams or are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SE3ProtocolTest {

    private static final int STATUS_ANSWER = 's';
    private static final int VERSION_ANSWER = 'b';
    private static final int TASK_ANSWER = 'i';

    /**
     * A telegram as the gauge frames it: sentence number, type, 16-bit length and payload, their
     * 16-bit byte sum, low bytes first; 0x88, 0xAA and 0x55 inside escaped as 0x88 0x03/0x01/0x02.
     */
    static byte[] gaugeTelegram(int sentence, int type, int... payload) {
        // The body is kept unescaped so the checksum is summed over the real bytes; escape pairs
        // never enter the sum.
        ArrayList<Integer> body = new ArrayList<>();
        body.add(sentence);
        body.add(type);
        // The length counts payload bytes before escaping, so a payload holding 0x55 still counts
        // that byte once.
        body.add(payload.length & 0xFF);
        body.add(payload.length >> 8);
        // Masking keeps the low 8 bits, so negative or larger ints become one byte.
        for (int b : payload) {
            body.add(b & 0xFF);
        }
        // Example: a status request with sentence 1 sums to 0x01 + 'S' (0x53) + 0 + 0 = 0x54,
        // which is the 0x54, 0x00 expected in requestsAreFramedEscapedAndParsedBack.
        int sum = 0;
        for (int b : body) {
            sum += b;
        }
        body.add(sum & 0xFF);
        // Low byte first; any bits above 0xFFFF are lost.
        body.add((sum >> 8) & 0xFF);

        ArrayList<Integer> framed = new ArrayList<>();
        // The header and the trailer are added outside the escaping loop, so the only raw 0xAA and
        // 0x55 in a frame are its two ends.
        framed.add(0xAA);
        for (int b : body) {
            // 0x88 is escaped too; otherwise a data 0x88 followed by a data 0x01 would read back
            // as an escaped 0xAA.
            if (b == 0x88) {
                framed.add(0x88);
                framed.add(0x03);
            } else if (b == 0xAA) {
                framed.add(0x88);
                framed.add(0x01);
            } else if (b == 0x55) {
                framed.add(0x88);
                framed.add(0x02);
            } else {
                framed.add(b);
            }
        }
        framed.add(0x55);
        byte[] bytes = new byte[framed.size()];
        for (int i = 0; i < bytes.length; i++) {
            // Unboxes, then narrows; values above 127 become negative bytes.
            bytes[i] = (byte) (int) framed.get(i);
        }
        return bytes;
    }

    /**
     * createTelegram takes an ArrayList of Byte, not a byte array.
     */
    static ArrayList<Byte> list(byte[] bytes) {
        ArrayList<Byte> list = new ArrayList<>();
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }

    /**
     * Lets tests write bytes such as 0xAA without a cast on each one.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void requestsAreFramedEscapedAndParsedBack() {
        StatusTelegram status = TelegramFactory.createStatusTelegram();
        status.setSentenceNumber(1);
        assertArrayEquals(bytes(0xAA, 0x01, 'S', 0x00, 0x00, 0x54, 0x00, 0x55), status.serialize());

        // Header, trailer and substitution bytes inside the telegram are escaped.
        ConfigTelegram write = TelegramFactory.createConfigTelegram(ConfigOperation.Write,
                SE3Config.BluetoothName, new Byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x88});
        write.setSentenceNumber(2);
        byte[] sent = write.serialize();
        // Payload length 6 is three bytes ahead of the data plus three data bytes. Sum: 0x02 +
        // 0x54 + 0x06 + 0x02 + 0x04 + 0xAA + 0x55 + 0x88 = 489 = 0x01E9, sent as 0xE9, 0x01.
        assertArrayEquals(bytes(0xAA, 0x02, 'T', 0x06, 0x00, 0x02, 0x04, 0x00,
                0x88, 0x01, 0x88, 0x02, 0x88, 0x03, 0xE9, 0x01, 0x55), sent);

        // The app's own bytes round-trip; a 'T' request parses as a non-answer with its data
        // unescaped again.
        BaseTelegram parsed = TelegramFactory.createTelegram(list(sent));
        assertTrue(parsed instanceof ConfigTelegram);
        ConfigTelegram config = (ConfigTelegram) parsed;
        assertFalse(config.isAnswer());
        assertEquals(2, config.getSentenceNumber());
        assertEquals(ConfigOperation.Write, config.getOperation());
        assertEquals(SE3Config.BluetoothName, config.getParameter());
        assertArrayEquals(new Byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x88}, config.getConfigData());

        // An escaped substitution byte followed by a code byte stays two data bytes.
        ArrayList<Byte> data = list(bytes(0x88, 0x01, 0xAA));
        // Escaping gives 88 03 01 88 01; unescaping must read 88 03 as 0x88 and keep the following
        // 01 as plain data.
        assertEquals(data, SE3Protocol.removeSubstitutionCharacters(SE3Protocol.addSubstitutionCharacters(data)));
    }

    @Test
    public void answersAreParsedAndBrokenOnesRefused() {
        // status: flags LowBat|Charging, mode Measuring (4), battery 85 (= 0x55, escaped),
        // configuration 0x1234 little endian
        byte[] good = gaugeTelegram(7, STATUS_ANSWER, 0x0A, 4, 0x55, 0x34, 0x12);
        StatusTelegram status = (StatusTelegram) TelegramFactory.createTelegram(list(good));
        assertTrue(status.isAnswer());
        assertEquals(EnumSet.of(SE3State.LowBat, SE3State.Charging), status.getState());
        assertEquals(SE3Mode.Measuring, status.getMode());
        assertEquals(85, status.getBatteryLevel());
        // The bytes 0x34, 0x12 read low first give 0x1234.
        assertEquals(0x1234, status.getConfiguration());

        byte[] badChecksum = good.clone();
        // Index length-3 is the checksum's low byte, right before the high byte and the trailer.
        // Here the sum is 296 = 0x0128, so neither checksum byte is escaped and the index holds.
        badChecksum[badChecksum.length - 3]++;
        assertInvalid("wrong checksum", badChecksum);

        // An unknown escape code is not turned back into a byte, so the sum no longer fits.
        byte[] badEscape = good.clone();
        // Finds the first escape byte between header and trailer, the one in front of battery
        // 0x55, and gives it code 0x07.
        for (int i = 1; i < badEscape.length - 1; i++) {
            if (badEscape[i] == (byte) 0x88) {
                badEscape[i + 1] = 0x07;
                break;
            }
        }
        assertInvalid("wrong checksum", badEscape);

        byte[] noHeader = good.clone();
        noHeader[0] = 0x00;
        // Without the leading 0xAA, the frame is refused before any checksum check.
        assertInvalid("not in shape", noHeader);

        // The checksum is valid, so only the unknown type 'z' can cause the refusal.
        assertInvalid("Invalid telegram type", gaugeTelegram(7, 'z', 1, 2, 3, 4, 5));

        // task answer announcing 2 payload bytes but carrying 1 (the sum counts the 2)
        byte[] shortPayload = gaugeTelegram(7, TASK_ANSWER, 2);
        // Index 3 is the length's low byte, raised from 1 to 2. The checksum low byte goes from
        // 0x73 to 0x74, so the sum still fits and only the payload check fails.
        shortPayload[3] = 2;
        shortPayload[shortPayload.length - 3] += 1;
        assertInvalid("payload error", shortPayload);
    }

    private static void assertInvalid(String reason, byte[] raw) {
        BaseTelegram telegram = TelegramFactory.createTelegram(list(raw));
        assertTrue(telegram instanceof InvalidTelegram);
        String error = ((InvalidTelegram) telegram).getError();
        // Matches on a substring, so the error text may carry more detail; the text is also used
        // as the failure message.
        assertTrue(error, error.contains(reason));
    }

    @Test
    public void incomingBytesAreCutIntoTelegramsAndBrokenOnesDropped() {
        // Buffers bytes across putNewData calls and queues complete telegrams for pollTelegram.
        IncomingDataHandler handler = new IncomingDataHandler();
        // battery 0x55 is escaped, so it does not end the telegram
        byte[] status = gaugeTelegram(1, STATUS_ANSWER, 0x00, 3, 0x55, 0x00, 0x00);
        byte[] broken = gaugeTelegram(2, STATUS_ANSWER, 0x00, 3, 50, 0x00, 0x00);
        // Its sum 0xAF becomes 0xB0, so this middle frame fails the checksum and is dropped from
        // the queue.
        broken[broken.length - 3]++;
        // The last two payload bytes 0x2C, 0x01 are firmware build 300, asserted below.
        byte[] version = gaugeTelegram(3, VERSION_ANSWER, 3, 1, 1, 2, 3, 0x2C, 0x01);

        byte[] stream = new byte[status.length + broken.length + version.length];
        System.arraycopy(status, 0, stream, 0, status.length);
        System.arraycopy(broken, 0, stream, status.length, broken.length);
        System.arraycopy(version, 0, stream, status.length + broken.length, version.length);

        // The radio hands the bytes over in pieces that do not follow the telegrams.
        int cut = 5;
        handler.putNewData(Arrays.copyOfRange(stream, 0, cut));
        assertNull(handler.pollTelegram());
        handler.putNewData(Arrays.copyOfRange(stream, cut, stream.length));

        StatusTelegram first = (StatusTelegram) handler.pollTelegram();
        assertEquals(1, first.getSentenceNumber());
        assertEquals(0x55, first.getBatteryLevel());
        // Sentence 3 comes next, so the broken sentence-2 frame was skipped without ending the
        // stream.
        VersionTelegram second = (VersionTelegram) handler.pollTelegram();
        assertEquals(3, second.getSentenceNumber());
        assertEquals(3, second.getTelMajor());
        assertEquals(1, second.getTelMinor());
        assertEquals(300, second.getFirmBuild());
        // Only the two valid telegrams were queued.
        assertNull(handler.pollTelegram());
    }
}
