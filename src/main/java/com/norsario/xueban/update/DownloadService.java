/*
 * Downloads the file named by the start intent's "url" extra on a new background thread, showing
 * whole-percent progress in a single notification, then opens the saved file with the
 * package-installer view action. onStartCommand starts the thread, which runs download and then
 * stopSelf, so the service stops after each attempt whether it succeeded or not. The file goes
 * into the app's external files directory under the last path segment of the URL.
 */
package com.norsario.xueban.update;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.norsario.xueban.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk，通知栏显示进度，下载完成后打开安装界面
 */
public class DownloadService extends Service {

	/**
	 * Shared id, so each progress update replaces the same notification and cancel removes it.
	 */
	private static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("url");
		new Thread() {
			@Override
			public void run() {
				download(url);
				stopSelf();
			}
		}.start();
		// If the process is killed, the service is not recreated and the download is not retried.
		return START_NOT_STICKY;
	}

	private void download(String url) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle(getString(R.string.app_name))
				.setSmallIcon(getApplicationInfo().icon);
		// The file name is everything after the last slash, so .../app-2.apk is saved as
		// app-2.apk.
		File file = new File(getExternalFilesDir(null),
				url.substring(url.lastIndexOf('/') + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			int total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len, done = 0, percent = -1;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				done += len;
				// total is -1 when the server sends no length, and then no progress is posted.
				// Otherwise a post happens only when the whole percent changes: 4096 of 100000
				// bytes gives 4, so there are at most 101 posts. The 100L keeps done*100 in long
				// arithmetic.
				if (total > 0 && (int) (done * 100L / total) != percent) {
					percent = (int) (done * 100L / total);
					builder.setProgress(100, percent, false).setContentText(
							percent + "%");
					nm.notify(NOTIFY_ID, builder.build());
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O failure the progress notification is removed and no install screen opens.
			nm.cancel(NOTIFY_ID);
			return;
		}
		nm.cancel(NOTIFY_ID);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
