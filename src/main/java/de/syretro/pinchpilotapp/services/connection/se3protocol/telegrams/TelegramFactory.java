/*
 * Turns a received byte list into the matching telegram subclass and offers short constructors for
 * outgoing telegrams. createTelegram checks header and trailer, strips substitution characters,
 * verifies the checksum on the stripped bytes and then picks the subclass by type. Each subclass
 * parses its payload inside its own constructor. A failed step yields an InvalidTelegram whose
 * message names that step.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import de.syretro.pinchpilotapp.services.connection.se3protocol.SE3Protocol;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.ConfigOperation;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Config;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Task;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;

import java.util.ArrayList;

public class TelegramFactory {

	private static final String TAG = "TelegramFactory";

	/**
	 * Every path assigns a telegram, so the result is never null.
	 */
	public static BaseTelegram createTelegram(ArrayList<Byte> raw) {
		BaseTelegram telegram = null;
		boolean valid = SE3Protocol.checkTelegramStructure(raw);

		if (valid) {
			// The checksum and the type are both read from the unescaped list, so stripping has to
			// happen first.
			raw = SE3Protocol.removeSubstitutionCharacters(raw);
			boolean checksumEval = SE3Protocol.evaluateChecksum(raw);
			if(checksumEval) {
				TelegramType type = SE3Protocol.determineTypeFromRaw(raw);

				switch (type) {
					case ConfigTelegram:
						telegram = new ConfigTelegram(raw);
						break;
					case MeasBlock:
						telegram =  new MeasBlockTelegram(raw);
						break;
					case ContinueStreamTelegram:
						telegram =  new ContinueStreamTelegram(raw);
						break;
					case StatusTelegram:
						telegram =  new StatusTelegram(raw);
						break;
					case StreamTelegram:
						telegram =  new StreamTelegram(raw);
						break;
					case VersionTelegram:
						telegram =  new VersionTelegram(raw);
						break;
					case TaskTelegram:
						telegram =  new TaskTelegram(raw);
						break;
					default:
						telegram = new InvalidTelegram(raw);
						((InvalidTelegram)telegram).setError("createTelegram: Invalid telegram type");
				}
			} else {
				telegram = new InvalidTelegram(raw);
				((InvalidTelegram)telegram).setError("createTelegram: wrong checksum");
			}
		} else {
			// Here raw is still the list as received, because stripping only happens after the
			// structure check passes.
			telegram = new InvalidTelegram(raw);
			((InvalidTelegram)telegram).setError("createTelegram: Telegram not in shape (header/trailer)");
		}

		// Catches a constructed telegram that its own isValid rejects after parsing; the
		// replacement carries only this generic message.
		if(!telegram.isValid()) {
			telegram = new InvalidTelegram(raw);
			((InvalidTelegram)telegram).setError("createTelegram: telegram body or payload error");
		}

		return telegram;
	}

	public static StatusTelegram createStatusTelegram() {
		return new StatusTelegram();
	}

	public static ContinueStreamTelegram createContinueStreamTelegram() {
		return new ContinueStreamTelegram();
	}

	public static VersionTelegram createVersionTelegram() {
		return new VersionTelegram();
	}

	public static ConfigTelegram createConfigTelegram(ConfigOperation Op, SE3Config conf, Byte[] vals) {
		return new ConfigTelegram(Op, conf, vals);
	}

	public static TaskTelegram createTaskTelegram(SE3Task task, byte param) {
		return new TaskTelegram(task, param);
	}

	public static MeasBlockTelegram createMeasBlockTelegram(int first, int last) {
		return new MeasBlockTelegram(first, last);
	}
}
