package com.gartanor.android.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder under external storage.
 */
public class HttpDownload {

	/**
	 * Saves urlStr as path/fileName under external storage, path being like "/Women/wallpaper".
	 * Returns 0 when saved, 1 when the file is already there (nothing is fetched) and 2 when the
	 * download failed (a partial file is removed).
	 */
	public int downFile(String urlStr, String path, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory() + path);
		File file = new File(dir, fileName);
		if (file.exists()) {
			return 1;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 2;
			}
			dir.mkdirs();
			write2File(conn.getInputStream(), file);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return 2;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void write2File(InputStream input, File file) throws IOException {
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} finally {
			output.close();
			input.close();
		}
	}
}
