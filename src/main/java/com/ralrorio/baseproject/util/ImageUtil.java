package com.ralrorio.baseproject.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ralrorio.baseproject.app.data.PropertyManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ImageUtil {

    /**
     * Every exception is swallowed, including a missing parent directory. The result tells
     * whether the file was written.
     */
    public static boolean save(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File destination) {
        try {
            FileOutputStream os = new FileOutputStream(destination);
            bitmap.compress(format, quality, os);
            os.flush();
            os.close();
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Re-encodes the image whose URI is stored in the property named by "what". The result is
     * written as JPEG at quality 50 through the same "rw" descriptor. Any failure is only printed.
     */
    public static void scale(ContentResolver resolver, Context context, JSONObject action) {

        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            String imageUri = action.optString("what", null);

            // If there is no "what" key, nothing is opened or changed.
            if (imageUri == null) {
                return;
            }

            parcelFileDescriptor = resolver.openFileDescriptor(Uri.parse(PropertyManager.get(imageUri).toString()), "rw");

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            int photoWidth = options.outWidth;

            if (action.has("max_width")) {
                // The smallest power of two that brings the width within max_width, as the decoder
                // rounds other factors down: 4000 with 1500 gives 4, so the decoded width is 1000.
                // A factor of 0, from an image no wider than the limit, acts as 1. A max_width of 0
                // throws ArithmeticException, which the catch below absorbs.
                int scaleFactor = Integer.highestOneBit((photoWidth - 1) / action.getInt("max_width")) * 2;

                // Decode bitmap with inSampleSize set
                options.inSampleSize = scaleFactor;
            }

            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            // Overwrite the original file with the re-compressed image
            FileOutputStream outputStream = new FileOutputStream(fileDescriptor);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            outputStream.flush();
            // Cuts off what is left of a longer original.
            outputStream.getChannel().truncate(outputStream.getChannel().position());
            outputStream.close();

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (parcelFileDescriptor != null)
                    parcelFileDescriptor.close();
            } catch (IOException ignored) {}
        }


    }

    public static File createTemporaryCameraFile(String dir) throws IOException {

		// The name has one-second resolution, so two calls within the same second produce the same
		// file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + ".jpg";
		// Only a File object is built; nothing is created on disk. The "temp" subdirectory must
		// already exist before anything writes to it.
		File image = new File( dir + "/temp/" + imageFileName );
		return image;
	}

	/**
	 * Copies the descriptor's bytes into a new timestamped file under dir/temp. Returns null on
	 * any failure.
	 */
	public static File copyFromExternalToTemp(String dir, FileDescriptor fileDescriptor) {
    	FileInputStream fileInputStream;
    	File outputFile = null;
    	try {
			fileInputStream = new FileInputStream(fileDescriptor);

            outputFile = createTemporaryCameraFile(dir);

            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[2048];

            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.flush();
            fileOutputStream.close();

            return outputFile;
		} catch (Exception e) {
    	    e.printStackTrace();
    	    return null;
        }
	}


}
