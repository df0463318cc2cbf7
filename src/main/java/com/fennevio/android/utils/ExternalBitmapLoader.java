/*
 * Downloads an image from a URL into memory and decodes it to a Bitmap, returning null if the
 * download fails or the bytes are not a decodable image.
 */
package com.fennevio.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ExternalBitmapLoader {
	private static final String LOG = "ExternalBitmapLoader";
	private static final int BUFFER_SIZE = 8192;
	public static Bitmap get(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			Log.d(LOG, "Downloading image: " + url);
			in = new BufferedInputStream(new URL(url).openStream(), BUFFER_SIZE);
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(dataStream, BUFFER_SIZE);
			int i;
			// Bytes are read one at a time, but both streams buffer 8192 bytes, so the underlying
			// reads and writes happen in blocks.
			while ((i = in.read()) != -1) {
				out.write(i);
			}
			out.flush();
			byte[] data = dataStream.toByteArray();
			// decodeByteArray returns null when the data is not a supported image, so callers must
			// handle null even when no IOException occurred.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Log.e(LOG, "Unable to download " + url);
			e.printStackTrace();
		} finally {
			// Closing the stream releases the connection, whether the download worked or not.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
}
