package de.syretro.pinchpilotapp.services.connection.se3protocol;

import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SE3Protocol {
	public static final byte HEADER = (byte) 0xAA;
	public static final byte TRAILER = (byte) 0x55;

	// special characters inside the data are escaped as SUBSTITUTION followed by one of these codes
	private static final byte SUBHEADER = (byte) 0x01;
	private static final byte SUBTRAILER = (byte) 0x02;
	private static final byte SUBSUBSTITUTION = (byte) 0x03;

	private static final int MAXCHECK = 65535;
	public static final int MAXSENTENCENUMBER = 255;
	private static final byte SUBSTITUTION = (byte) 0x88;
	public static final int TELEGRAM_MAJOR = 3;
	public static final int TELEGRAM_MINOR = 1;
	public static final int maxFirmwareBuild = 2147483647;
	public static final int minFirmwareBuild = 78;
	private static final String TAG = "SE3Protocol";

	public static final int RUNNING_NUMBER_MAX = 32768;
	public static final int MAXIMUM_CALIBRATION_DURATION = 365;

	private static final byte MINREQUEST = 65, MAXREQUEST = 90, MINANSWER = 97, MAXANSWER = 122;

	public static boolean checkTelegramStructure(ArrayList<Byte> telegramData) {
		if(telegramData.size() < 8){
			Throwable invalidTelegramSize = new Throwable(
					"evaluateChecksum: telegram out of shape, size[" + telegramData.size() + "]");
			CLog.e(TAG, invalidTelegramSize);
			return false;
		}
		boolean startSignCorrect = telegramData.get(0) == HEADER;
		boolean endSignCorrect = telegramData.get(telegramData.size() - 1) == TRAILER;
		if (!startSignCorrect || !endSignCorrect) {
			Throwable invalidTelegramStructure = new Throwable(
					"evaluateChecksum: telegram out of shape, first byte[" + telegramData.get(0) + "], last byte[" + (telegramData.size() - 1) + "]");
			CLog.e(TAG, invalidTelegramStructure);
			return false;
		} else {
			return true;
		}
	}

	public static boolean evaluateChecksum(ArrayList<Byte> completeTelegram) {
		int checksumLSBIndex, checksumMSBIndex;
		int dataStartIndex = 1, dataEndIndex;
		int checksumTelegram, checksumCalculated = 0;

		checksumLSBIndex = completeTelegram.size() - 3;
		checksumMSBIndex = completeTelegram.size() - 2;

		if(completeTelegram.size() < 8){
			return false;
		}

		// first convert checksump bytes to Int:
		checksumTelegram = (completeTelegram.get(checksumLSBIndex) & 0xff)
				| ((completeTelegram.get(checksumMSBIndex) & 0xff) << 8);

		ArrayList<Byte> dataOnly;
		dataEndIndex = completeTelegram.size() - 3; // first number not included
		dataOnly = new ArrayList<Byte>(completeTelegram.subList(dataStartIndex, dataEndIndex));

		Iterator<Byte> dataIterator = dataOnly.iterator();
		while (dataIterator.hasNext()) {
			Byte currentByte = dataIterator.next();
			checksumCalculated += (currentByte & 0xff);
		}

		if (checksumCalculated > MAXCHECK)
			checksumCalculated %= MAXCHECK + 1;

		if (checksumCalculated != checksumTelegram) {
			Throwable invalidChecksum = new Throwable(
					"evaluateChecksum: wrong checksum, telegram[" + checksumTelegram + "], calculated[" + checksumCalculated + "]");
			CLog.e(TAG, invalidChecksum);
			return false;
		} else {
			return true;
		}
	}

	public static int calculateChecksum(ArrayList<Byte> dataOnly) {
		int checksumCalculated = 0;
		Iterator<Byte> dataIterator = dataOnly.iterator();
		while (dataIterator.hasNext()) {
			Byte currentByte = dataIterator.next();
			checksumCalculated += (currentByte & 0xff);
		}
		if (checksumCalculated > MAXCHECK)
			checksumCalculated %= MAXCHECK + 1;

		return checksumCalculated;
	}

	public static ArrayList<Byte> removeSubstitutionCharacters(ArrayList<Byte> inputStream) {

		// escaped sequences (SUBSTITUTION followed by a code) are turned back into the
		// special characters HEADER, TRAILER and SUBSTITUTION
		Byte[] sE3SubHeader = {SUBSTITUTION, SUBHEADER};
		Byte[] sE3SubTrailer = {SUBSTITUTION, SUBTRAILER};
		Byte[] sE3SubSubSubstitution = {SUBSTITUTION, SUBSUBSTITUTION};

		List<Byte> ByteListSubHeader = Arrays.asList(sE3SubHeader);
		List<Byte> ByteListSubTrailer = Arrays.asList(sE3SubTrailer);
		List<Byte> ByteListSubSubSubstitution = Arrays.asList(sE3SubSubSubstitution);

		List<Byte> ByteListHeader = Collections.singletonList(HEADER);
		List<Byte> ByteListTrailer = Collections.singletonList(TRAILER);
		List<Byte> ByteListSubstitution = Collections.singletonList(SUBSTITUTION);

		List<Byte> removedList =
				findAndReplaceSubstitutes(inputStream, ByteListSubHeader, ByteListHeader);

		removedList = findAndReplaceSubstitutes(removedList, ByteListSubTrailer,
				ByteListTrailer);
		removedList = findAndReplaceSubstitutes(removedList,
				ByteListSubSubSubstitution, ByteListSubstitution);

		return new ArrayList<Byte>(removedList);
	}

	public static ArrayList<Byte> addSubstitutionCharacters(ArrayList<Byte> inputData) {

		// Substitution Administration
		List<Byte> ByteListHeader = Collections.singletonList(HEADER);
		List<Byte> ByteListTrailer = Collections.singletonList(TRAILER);
		List<Byte> ByteListSubstitution = Collections.singletonList(SUBSTITUTION);

		Byte[] sE3SubHeader = {SUBSTITUTION, SUBHEADER};
		Byte[] sE3SubTrailer = {SUBSTITUTION, SUBTRAILER};
		Byte[] sE3SubSubSubstitution = {SUBSTITUTION, SUBSUBSTITUTION};

		List<Byte> ByteListSubHeader = Arrays.asList(sE3SubHeader);
		List<Byte> ByteListSubTrailer = Arrays.asList(sE3SubTrailer);
		List<Byte> ByteListSubSubSubstitution = Arrays.asList(sE3SubSubSubstitution);

		// Exchange Characters (Order of Substitution Depends on the Substituted Characters, DO NOT EDIT!)
		List<Byte> substitutedList =
				findAndReplaceSubstitutes(inputData, ByteListSubstitution, ByteListSubSubSubstitution);

		substitutedList = findAndReplaceSubstitutes(substitutedList, ByteListHeader,
				ByteListSubHeader);

		substitutedList = findAndReplaceSubstitutes(substitutedList, ByteListTrailer,
				ByteListSubTrailer);

		return new ArrayList<Byte>(substitutedList);
	}

	private static List<Byte> findAndReplaceSubstitutes(List<Byte> inputData,
														List<Byte> substituteSequence, List<Byte> sameElementSequence) {

		List<Byte> workingData =
				new ArrayList<Byte>(inputData); // data not yet searched
		List<Byte> substitutedData;
		List<Byte> completedData = new ArrayList<Byte>(); // data already processed

		int indexOfCurrentSubstitute = Collections.indexOfSubList(workingData, substituteSequence);

		while (indexOfCurrentSubstitute >= 0) {
			substitutedData = workingData.subList(indexOfCurrentSubstitute,
					indexOfCurrentSubstitute + substituteSequence.size());
			substitutedData.clear();
			substitutedData.addAll(sameElementSequence);
			completedData.addAll(workingData.subList(0,
					indexOfCurrentSubstitute + substitutedData.size()));
			workingData = workingData.subList(indexOfCurrentSubstitute + sameElementSequence.size(),
					workingData.size());

			indexOfCurrentSubstitute = Collections.indexOfSubList(workingData, substituteSequence);
		}
		completedData.addAll(workingData);

		return completedData;
	}

	public static TelegramType determineTypeFromRaw(ArrayList<Byte> rawTelegramData) {
		Byte typeByte = rawTelegramData.get(2);
		if(typeByte == null){
			CLog.e(TAG, new Throwable("determineTypeFromRaw: telegram type byte is null"));
			return TelegramType.InvalidTelegram;
		} else {
			return determineType(typeByte);
		}
	}

	public static TelegramType determineType(byte typeByte) {

		if (typeByte >= MINREQUEST && typeByte <= MAXREQUEST) {
			// first check if a request
			for (TelegramType currentType : TelegramType.values()) {
				if (typeByte == currentType.getRequestByte()) {
					return currentType;
				}
			}
		}

		if (typeByte >= MINANSWER && typeByte <= MAXANSWER) {
			// then check if an answer
			for (TelegramType currentType : TelegramType.values()) {
				if (typeByte == currentType.getAnswerByte()) {
					return currentType;
				}
			}
		}
		return TelegramType.InvalidTelegram;
	}

	public static Boolean determineIsAnswer(byte newType) {
		if (newType >= MINREQUEST && newType <= MAXREQUEST) {
			return false;
		}

		return (newType >= MINANSWER && newType <= MAXANSWER);

	}

}
