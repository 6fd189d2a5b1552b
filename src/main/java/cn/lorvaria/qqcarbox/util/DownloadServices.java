/*
 * Started service that installs or downloads an APK described by a GGData passed as the "addata"
 * extra. onStartCommand works out the same save path that DownFileThread uses. If a non-empty .apk
 * is already there, it launches the installer at once; otherwise it shows a MyNotification and
 * runs a DownFileThread on a new thread. updateHandler takes that thread's messages: progress
 * updates the notification, completion points the notification at the installer and starts it, and
 * failure changes the text. downloads counts transfers in progress, and the service stops itself
 * when the count reaches zero.
 */
package cn.lorvaria.qqcarbox.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.lorvaria.qqcarbox.MainPage;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.GGData;
import cn.lorvaria.qqcarbox.view.MyNotification;

import java.io.File;

public class DownloadServices extends Service {

	private DownFileThread downFileThread;
	private String apkFilePath;
	private GGData data;

	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
	@Override
	public void onDestroy() {

	    // Only the thread stored last is told to stop; each new start overwrites this field.
	    if (downFileThread != null) {
            downFileThread.interuptThread();
        }
		
		stopSelf();
		super.onDestroy();
	}

	/***
	 * 点击通知栏时打开的页面
	 */
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private String savePath = "";
	//通知类
	private MyNotification myNotification;
	//进行中的下载数
	private int downloads;
	
	/**
	 * These values must match DownFileThread.DOWNLOAD_FAIL and DOWNLOAD_COMPLETE, because that
	 * thread sends them to updateHandler.
	 */
	private static final int DOWNLOAD_FAIL = -1;
	private static final int DOWNLOAD_COMPLETE = -2;
	
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:// 当文件下载完成
				Uri uri = Uri.fromFile(new File((String) msg.obj));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						DownloadServices.this, 0, intent, 0);
				myNotification.changeContentIntent(updatePendingIntent);
				myNotification.notification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				
				myNotification.changeNotificationText("下载完成，请点击安装！");
				// The count drops once on completion and once on failure, so each transfer is
				// counted down exactly once whichever way it ends.
				if (--downloads == 0) {
					stopSelf();// 下载都结束后停掉服务自身
				}
				installApk((String) msg.obj);
				break;
			case DOWNLOAD_FAIL:// 下载失败
				myNotification.changeNotificationText("文件下载失败！");
				if (--downloads == 0) {
					stopSelf();// 下载都结束后停掉服务自身
				}
				break;
			default:
				//进度
				myNotification.changeProgressStatus(msg.what);
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			if (intent.getSerializableExtra("addata") != null) {
				data = (GGData) intent.getSerializableExtra("addata");
				String mnt = Environment.getExternalStorageState();
				// 判断SD卡是否存在
				if (mnt.equals(Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/qqcarbox/advertise/";
				} else {
					// These paths must match DownFileThread.run; otherwise the existence check
					// below looks at a different file from the one the thread writes.
					savePath = "/data/data/cn.lorvaria.qqcarbox/files/";
				}

				String apkFileName;

				// A URL ending in /x.apk yields the file name x.apk.
				if (data.getUrl().endsWith(".apk")) {

					apkFileName = data.getUrl().substring(
							data.getUrl().lastIndexOf("/") + 1);

				} else {
					apkFileName = data.getUrl().substring(
							data.getUrl().length() - 4,
							data.getUrl().length() - 1);
				}
				apkFilePath = savePath + apkFileName;

				File ApkFile = new File(apkFilePath);
				/**
				 * 若文件存在且以.apk结尾,直接安装; 否则重新下载
				 */
				if ((ApkFile.exists())
						&& (ApkFile.length() != 0)
						&& (ApkFile.getAbsolutePath()
								.endsWith(".apk"))) {
					installApk(apkFilePath);
				} else {
					// 开启一个新的线程，用来下载

					updateIntent = new Intent(this, MainPage.class);
					updateIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent updatePendingIntent = PendingIntent.getActivity(this, 0,
							updateIntent, 0);

					// Each download replaces this field, so updateHandler updates only the
					// notification of the most recent download.
					myNotification = new MyNotification(this, updatePendingIntent, 1);
					myNotification.showCustomizeNotification(R.drawable.icon,
							data.getName(), R.layout.notification);

					downFileThread = new DownFileThread(updateHandler,
							data.getUrl());

					downloads++;
					new Thread(downFileThread).start();
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 安装APK
	 */
	private void installApk(String apkPath) {
		File apkfile = new File(apkPath);
		// A missing file returns silently, with no notice to the user.
		if (!apkfile.exists()) {
			return;
		}

		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the installer is started from a Service context rather than
		// from an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");

		startActivity(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
