/*
 * Builds outgoing task commands and wraps received task telegrams. The command constructor puts
 * the task number in payload byte 0. Only for the two start-measurement tasks does it also put
 * param in byte 1; every other task drops param. parsePayload reads nothing, so a telegram built
 * from raw bytes reports Nothing as its task.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Task;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;

import java.util.ArrayList;

public class TaskTelegram extends BaseTelegram {

	private static final String TAG = "TaskTelegram";

	private SE3Task mTask = SE3Task.Nothing;

	public TaskTelegram(SE3Task task, byte param) {
		super();
		setType(TelegramType.TaskTelegram);
		setIsAnswer(false);
		setTask(task);

		Byte[] payload;
		if(task == SE3Task.StartMeasurement || task == SE3Task.StartRawMeasurement) {
			payload = new Byte[2];
			payload[1] = param;
		} else {
			payload = new Byte[1];
		}
		payload[0] = (byte)task.getNumber();
		setPayload(payload);
	}

	public TaskTelegram(ArrayList<Byte> raw) {
		super(raw);
		parsePayload();
	}

	@Override
	void parsePayload() {

	}

	@Override
	public String toString() {
		return super.toString()+" > TaskTelegram{" +
				"mTask=" + mTask +
				'}';
	}

	public SE3Task getTask() {
		return mTask;
	}

	public void setTask(SE3Task task) {
		mTask = task;
	}
}
