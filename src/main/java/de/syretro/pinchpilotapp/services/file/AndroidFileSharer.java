/*
 * Android implementation of FileSharer that writes export files into the app's temporary sharing
 * directory and offers them to other apps through a send chooser. openFileStream and sharePPDXFile
 * resolve the same relative path against that directory. A file written and closed through the
 * stream can therefore be shared afterwards by the same name.
 */
package de.syretro.pinchpilotapp.services.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class AndroidFileSharer implements FileSharer {

	private static final String TAG = "AndroidFileSharer";
	/**
	 * Held weakly so the sharer does not keep a finished Activity alive; openFileStream and
	 * sharePPDXFile return early, with null or nothing, once it has been cleared.
	 */
	private WeakReference<Activity> mActivity;

	public AndroidFileSharer(Activity activity) {
		mActivity = new WeakReference<>(activity);
	}

	@Override
	public OutputStream openFileStream(String filePath) throws IOException {
		if (mActivity.get() == null) {
			return null;
		}
		File file = new File(FileOperationHelper.getTemporarySharingDirectory(mActivity.get()), filePath);
		return new FileOutputStream(file);
	}

	@Override
	public void closeFileStream(OutputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			CLog.e(TAG, e);
		}
	}

	@Override
	public void sharePPDXFile(String filePath) {
		if (mActivity.get() == null) {
			return;
		}
		File file = new File(FileOperationHelper.getTemporarySharingDirectory(mActivity.get()), filePath);
		// A missing file ends the call silently, without opening a chooser.
		if (!file.exists()) {
			return;
		}

		Intent shareIntent = new Intent();

		shareIntent.setAction(Intent.ACTION_SEND);
		// Lets the receiving app read the file behind the URI put in EXTRA_STREAM.
		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri shareURI = FileOperationHelper.getUriForFile(mActivity.get(), file);
		CLog.d(TAG, "share ppdx URI:" +shareURI.toString());
		shareIntent.putExtra(Intent.EXTRA_STREAM, shareURI);
		shareIntent.setType("application/xml");
		mActivity.get().startActivity(Intent.createChooser(shareIntent, "Export PPDX"));
	}

}
