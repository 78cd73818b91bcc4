/*
 * Turns a picture file into a JPEG attachment for one result. It reads the EXIF rotation, decodes
 * a downsampled bitmap sized near IMAGE_MAX pixels on the longer side, rotates it upright,
 * compresses it and hands the bytes to the data source under the request id. Success or error is
 * sent only once the data source answers. A missing source file or an image that cannot be decoded
 * ends in an error.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.report.domain.FileType;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.ExifImageFileHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AddPictureToReport extends ExtendedUseCase<AddPictureToReport.RequestValues, AddPictureToReport.ResponseValue, AddPictureToReport.Error> {

	
	/**
	 * Target length in pixels of the longer side. It only steers the sample size, so the decoded
	 * bitmap can still be larger than this.
	 */
	private static final int IMAGE_MAX = 1200;
	private final ForceMeterDataSource mSource;
	private static final String TAG = "AddPicUC";

	public AddPictureToReport(ForceMeterDataSource source)
	{
		mSource = source;
	}
	
	@Override
	protected void executeUseCase(RequestValues req) {

		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

		// Stays 0 when the file has no readable EXIF data, so the image is then stored without
		// rotation.
		int rotation = 0;

		ExifInterface exif = null;
		try {
			exif = req.getSourceFile() != null ? new ExifInterface(req.getSourceFile()) : null;
		} catch (IOException e) {
			// A failed EXIF read is only logged, and decoding still goes ahead with rotation 0.
			CLog.e("AddPicUC",e);
		}
		if(exif != null) {
			rotation = ExifImageFileHelper.getImageRotationForFile(exif);
		}

		if(req.getSourceFile()!= null) {

				// read only the bounds first to pick a sample size near IMAGE_MAX on the longer side
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(req.getSourceFile(), options);
				int bitmapWidth = options.outWidth;
				int bitmapHeight = options.outHeight;
				int inSampleSize = 1;

				int width = 0;
				int height = 0;

				if (bitmapWidth > bitmapHeight) {
					width = IMAGE_MAX;
					height = (int) (IMAGE_MAX * ((double) bitmapHeight / (bitmapWidth == 0 ? 1 : bitmapWidth)));
				} else {
					height = IMAGE_MAX;
					width = (int) (IMAGE_MAX * ((double) bitmapWidth / (bitmapHeight == 0 ? 1 : bitmapHeight)));
				}
				// Uses integer division. For example, a 4000x3000 image gives a target of 1200x900
				// and a sample size of min(4000/1200, 3000/900) = 3. An image smaller than the
				// target gives 0, which the decoder treats like 1, so it is decoded at full size.
				if (width > 0 && height > 0) {
					inSampleSize = Math.min(bitmapWidth / width,
							bitmapHeight / height);
				}

				Log.d(TAG, "Intended width= " + width + "Intended height= " + height);
				options.inJustDecodeBounds = false;
				options.inSampleSize = inSampleSize;
				Bitmap thumb = BitmapFactory.decodeFile(req.getSourceFile(), options);
				// Null when the file could not be decoded as an image; the callback then gets an
				// error and nothing is stored.
				if (thumb == null) {
					getUseCaseCallback().onError(new Error());
					return;
				}
				Bitmap rotatedbitmap = ExifImageFileHelper.rotate(thumb, rotation);
				Log.d(TAG, "Width: " + rotatedbitmap.getWidth() + " Height: " + rotatedbitmap.getHeight() +" Byte count: "+rotatedbitmap.getByteCount());

				// Quality 80 goes into the in-memory buffer that is passed to the data source
				// below.
				rotatedbitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArray);


			// The use case answers only from this callback, and success carries a null response.
			mSource.storeAttachmentForResult(req.getId(), FileType.JPG_Image, byteArray, new ForceMeterDataSource.WritePathCallback() {
				@Override
				public void onSuccess() {
					onSuccesfullyStored();
				}

				@Override
				public void onFailed() {
					getUseCaseCallback().onError(new Error());
				}
			});

		}else{

			getUseCaseCallback().onError(new Error());
		}
	}



	private void onSuccesfullyStored() {
		getUseCaseCallback().onSuccess(null);
	}

	public static class RequestValues implements ExtendedUseCase.RequestValues
	{
		private final long id;
		private final String mSourceFile;

		public RequestValues(long id, String sourceFile)
		{
			this.id = id;
			this.mSourceFile = sourceFile;
		}
		
		String getSourceFile() { return mSourceFile;}

		public long getId() {
			return id;
		}
	}

	public static class ResponseValue implements ExtendedUseCase.ResponseValue
	{

	}

	public static class Error implements ExtendedUseCase.Error
	{

	}

}
