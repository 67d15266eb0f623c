/*
 * Fetches an image over HTTP on a new thread for each call, then posts the bitmap to the main
 * looper, the only thread that may touch views.
 */
package com.norvefen.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image off the main thread and sets it on the view on the main thread. On any failure
 * the view keeps what it shows.
 */
public class AsyncImageLoader {

	public static void setImageViewFromUrl(final String url, final ImageView imageView) {
		// A blank url or a null view ends the call before any thread starts.
		if (url == null || url.trim().length() == 0 || imageView == null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url.trim());
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	private static Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait at most 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which also leaves the view
			// unchanged.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream and the connection are released on every path; close errors are ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
