/*
 * Downloads a URL into a temporary file, then renames that file to its final name and reports the
 * result to a Handler. run saves to a folder on external storage when storage is mounted, and to
 * the app's files directory otherwise. It skips the transfer when a non-empty .apk with that name
 * already exists. Progress percentages, DOWNLOAD_COMPLETE (with the path in obj) and DOWNLOAD_FAIL
 * all arrive in msg.what, so the owner must tell them apart by value. interuptThread stops the
 * read loop from another thread through the volatile flag.
 */
package cn.lorvaria.qqcarbox.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.lorvaria.qqcarbox.MainApplication;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/***
 * 下载文件保存入SDCard
 * 
 */
public class DownFileThread implements Runnable {

	private Handler mHandler;
	private String urlStr;
	private boolean isFinished;

	public boolean isFinished() {
		return isFinished;
	}

	public DownFileThread(Handler handler, String url) {
		mHandler = handler;
		urlStr = url;
		isFinished = false;
	}

	/**
	 * Negative codes that share msg.what with the progress values this class sends.
	 */
	public static final int DOWNLOAD_COMPLETE = -2;
	public static final int DOWNLOAD_FAIL = -1;

	public static final String TAG = "DownFileThread";
	private File file;
	private String savePath;
	private String apkFilePath = "";
	private int count;
	private int length;
	private int progress;//进度条值
	private String tmpFilePath;
	/**
	 * Set by interuptThread from another thread, and by the loop itself on success; volatile so
	 * the loop sees the change at its next check.
	 */
	private volatile boolean interupted = false;

	//中断线程
	public void interuptThread() {
		interupted = true;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		try {
			String apkFileName;
			String tmpFileName;

			if (urlStr.endsWith(".apk")) {
				// For a URL ending in .apk, the last path segment is the file name: .../game.apk
				// gives game.apk and the temporary name game.tmp.
				apkFileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
				tmpFileName = apkFileName.split("\\.")[0] + ".tmp";
			} else {
				apkFileName = urlStr.substring(urlStr.length() - 4,
						urlStr.length() - 1);
				tmpFileName = apkFileName + ".tmp";
			}
			String mnt = Environment.getExternalStorageState();
			// 判断SD卡是否存在
			if (mnt.equals(Environment.MEDIA_MOUNTED)) {
				savePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/qqcarbox/advertise/";
				file = new File(savePath);
				if (!file.exists()) {
					// 建立文件夹
					file.mkdirs();
				}
			} else {
				file = new File(MainApplication.gApp.getFilesDir(),
						apkFileName);
				String cmd = "chmod 777 " + file;
				try {
					Runtime.getRuntime().exec(cmd);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				savePath = "/data/data/cn.lorvaria.qqcarbox/files/";
			}
			apkFilePath = savePath + apkFileName;
			tmpFilePath = savePath + tmpFileName;

			// The download runs only when the target is missing, empty or not named .apk. If a
			// saved .apk is reused, no message at all is sent to the handler.
			File ApkFile = new File(apkFilePath);
			/**
			 * 文件不存在、为空或不以.apk结尾时才下载
			 */
			if ((!ApkFile.exists())
					|| (ApkFile.length() == 0)
					|| (!ApkFile.getAbsolutePath().endsWith(".apk"))) {

				File tmpFile = new File(tmpFilePath);
				// Bytes go to the .tmp file, so an incomplete download never has the final name;
				// the file is renamed only after the stream ends.
				FileOutputStream fos = new FileOutputStream(tmpFile);

				HttpURLConnection conn;
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				// 5 s to connect and 20 s for each read; running out of time raises an
				// IOException, which ends the run with DOWNLOAD_FAIL.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(20000);
				conn.connect();
				length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				/**
				 * 跳转下载
				 */
				if (conn.getResponseCode() == 301
						|| conn.getResponseCode() == 302) {
					conn = (HttpURLConnection) conn.getURL().openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(20000);
					conn.connect();
					length = conn.getContentLength();
					is = conn.getInputStream();
				}

				count = 0;
				int readsSinceReport = 0;
				byte[] buf = new byte[1024];
				do {
					int numread = is.read(buf);
					count = count + numread;
					// Percentage of the reported content length: 51200 of 102400 bytes gives 50.
					progress = (int) (((float) count / length) * 100);
					// Reports once every 768 reads of up to 1 KB each, or when the figure reaches
					// 100, so a large file does not flood the handler.
					if (readsSinceReport >= 768 || progress == 100) {
						readsSinceReport = 0;
						Message msg = Message.obtain();
						msg.what = progress;
						mHandler.sendMessage(msg);
					}
					readsSinceReport++;

					// 下载完成后处理
					if (numread <= 0) {
						if (tmpFile.renameTo(ApkFile)) {
							MobclickAgent.onEvent(MainApplication.gApp, "battlegrounds005");
							interupted = true;
							mHandler.obtainMessage(DOWNLOAD_COMPLETE, apkFilePath).sendToTarget();
						} else {
							mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
						}
						break;
					}

					fos.write(buf, 0, numread);
				} while (!interupted);

				fos.close();
				is.close();
			}

		} catch (MalformedURLException e) {
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			e.printStackTrace();
		} catch (IOException e) {
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			e.printStackTrace();
		}

	}

}
