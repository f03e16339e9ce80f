/*
 * Downloads one background image, named by the first task parameter, on a background thread and
 * saves it as a PNG in the link-icons directory, returning whether it succeeded. doInBackground
 * only hands off to downloadBackgroundImage. That method skips the network when the target file
 * already exists, otherwise streams the HTTP response into the file, and deletes a partly written
 * file after an I/O error.
 */
package com.privaria.project.browser.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.privaria.project.browser.download.Utils;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.gamecenter.util.ConnectionFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BgImageDownloadTask extends AsyncTask<String, Void, Boolean> { // 后台下载背景图片
	private Context context;

	public BgImageDownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return downloadBackgroundImage(params);
	}

	protected Boolean downloadBackgroundImage(String... params) {
		// Stays true when the file already exists or the copy completes; it is set false when
		// external storage is unavailable or any IOException occurs.
		boolean success = true;
		String imageName = params[0];
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream output = null;
		String url = "";

		// For imageName "7" the local path is linkIconsDirPath plus "/browser_bg_7.png", matching
		// the remote file name built below.
		File file = new File(Constants.linkIconsDirPath + File.separator
				+ "browser_bg" + "_" + imageName + ".png"); // 创建文件

		if (file.exists()) {
			return true; // 下载到本地已经存在该文件则不需要重复下载
		}

		try {
			url = "http://assets.example/files/browser/linkicons" + File.separator
					+ "browser_bg_" + imageName + ".png"; // 拼接图片下载地址
			// connect and getInputStream throw IOException on failure, which sends control to the
			// catch block and marks the download failed.
			conn = ConnectionFactory.openConnection(new URL(url), context, 5000 );
			conn.connect();
			input = conn.getInputStream();
			if (Utils.checkSdcardAvailable() == true) {
				File dir = new File(Constants.linkIconsDirPath);
				if (!dir.exists()) {
					dir.mkdirs(); // 确保目录存在
					MainActivity.chmodFile("777", Constants.linkIconsDirPath);
				}

				file.createNewFile(); // 本地创建文件
				MainActivity.chmodFile("777", Constants.linkIconsDirPath
						+ File.separator + "browser_bg" + "_" + imageName + ".png");
				output = new FileOutputStream(file);

				byte[] b = new byte[512];
				// Copies in 512-byte chunks until read returns -1 at end of stream; a zero-length
				// read also ends the loop.
				while (true) {
					int length = input.read(b);
					if (length <= 0) {
						break;
					}
					output.write(b, 0, length); // 写入文件
				}
				output.close();
				input.close();
			} else {
				success = false; // SD卡不可用
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
			System.out.println("download exception");
			conn.disconnect();
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException e1) {
			}
			file.delete(); // 未下载完的文件删掉，下次重新下载

		}
		return success;
	}
}
