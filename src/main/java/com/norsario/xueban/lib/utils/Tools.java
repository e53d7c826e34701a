/*
 * Static helpers for Android screens: sharing a file through the system chooser, escaping a few
 * URL characters, screen size and dp/px conversion, a color derived from a name length, a bounded
 * random number, an installed-app check, a lower-memory bitmap decode, background playback of a
 * URL and toast shortcuts. They keep no state and work only from their arguments and the Context
 * or Activity passed in.
 */
package com.norsario.xueban.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.norsario.scanner.utils.Player;
import com.norsario.xueban.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Tools {

	/**
	 * 文件分享功能
	 */
	public static final void shareFile(Activity cx, File file) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		share.setType("*/*");

		cx.startActivity(Intent.createChooser(share,
				cx.getResources().getString(R.string.app_name) + "文件分享"));
	}

	/**
	 * 处理Url链接中URLEncoder特殊字符
	 */
	public static final String handerUrl(String url) {
		// Spaces become %20 rather than the '+' URLEncoder would give, then the four characters
		// below get their percent forms; e.g. a b[1,"x"] becomes a%20b%5B1%2C%22x%22%5D. '%'
		// itself is not replaced, so the %20 survives.
		String s = url.replaceAll(" ", "%20");

		try {
			String sp_1 = URLEncoder.encode("[", "utf-8");
			String sp_2 = URLEncoder.encode("]", "utf-8");
			String sp_3 = URLEncoder.encode(",", "utf-8");
			String sp_4 = URLEncoder.encode("\"", "utf-8");

			s = s.replace("[", sp_1);
			s = s.replace("]", sp_2);
			s = s.replace(",", sp_3);
			s = s.replace("\"", sp_4);

		} catch (UnsupportedEncodingException e) {
			// If UTF-8 were unsupported, s would come back with only its spaces replaced.
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * 获得屏幕宽度
	 */
	public static int getScreenWidth(Activity cx) {
		DisplayMetrics dm = new DisplayMetrics();
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获得屏幕高度
	 */
	public static int getScreenHeight(Activity cx) {
		DisplayMetrics dm = new DisplayMetrics();
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context cx, float dipValue) {
		final float scale = cx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative values to nearest: 3 dp at density
		// 2.75 is 8.25 px, 8.75 after the offset, and 8 after truncation.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context cx, float pxValue) {
		final float scale = cx.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 100 px at density 3 is 33.33 dp, 33.83 with the offset, so
		// 33.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 通过用户名的长度来区分其背景颜色
	 * 
	 * @param length
	 *            用户名的长度
	 * @return 颜色代码
	 */
	public static int getColorByNameLength(int length) {
		int color = 0;
		// Only the last digit counts, so lengths 3 and 13 share a color, and cases 0 and 8 give
		// the same one. Java's % keeps the sign, so default is reached for negative lengths such
		// as -3, whose remainder is -3.
		switch (length % 10) {
		case 0:
			color = Color.argb(255, 38, 203, 111);
			break;
		case 1:
			color = Color.argb(255, 173, 61, 205);
			break;
		case 2:
			color = Color.argb(255, 80, 197, 230);
			break;
		case 3:
			color = Color.argb(255, 138, 143, 211);
			break;
		case 4:
			color = Color.argb(255, 223, 143, 43);
			break;
		case 5:
			color = Color.argb(255, 38, 143, 111);
			break;
		case 6:
			color = Color.argb(255, 182, 203, 143);
			break;
		case 7:
			color = Color.argb(255, 227, 43, 63);
			break;
		case 8:
			color = Color.argb(255, 38, 203, 111);
			break;
		case 9:
			color = Color.argb(255, 198, 219, 47);
			break;
		default:
			color = Color.argb(255, 195, 91, 31);
		}
		return color;
	}

	/**
	 * min - max 随机数
	 */
	public static final int createRandom(int min, int max) {
		// Both bounds are inclusive. Math.random() lies in [0,1), so for min 3 and max 5 the
		// product is in [0,3) and the result is 3, 4 or 5.
		return min + (int) (Math.random() * (max - min + 1));
	}

	/**
	 * 检查某个APP是否安装
	 * 
	 * @param activity
	 * @param packagename
	 * @return
	 */
	public static boolean checkInstall(Activity activity, String packagename) {
		boolean is_Install = false;
		PackageManager pm = activity.getPackageManager();
		// Lists every installed package and stops at the first exact name match.
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (PackageInfo pn : pinfo) {
			if (packagename.equals(pn.packageName)) {
				is_Install = true;
				break;
			}
		}

		return is_Install;
	}

	/**
	 * 读取bitmap防止内存溢出
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. The two flags below let
		// the system reclaim pixel memory and decode again from the input.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 在子线程中播放url
	 */
	public static void playInThread(final String url) {
		// Each call starts a new thread, so the caller returns at once.
		new Thread() {
			@Override
			public void run() {
				Player.newInstance().play(url);
			}
		}.start();
	}

	public static String getString(Activity cx, int id) {
		return cx.getResources().getString(id);
	}

	public static void showToastLong(Context cx, String msg) {
		Toast mToast = Toast.makeText(cx, msg, Toast.LENGTH_LONG);
		mToast.show();
	}

	public static void showToastLong(Context cx, int msgRes) {
		Toast mToast = Toast.makeText(cx, msgRes, Toast.LENGTH_LONG);
		mToast.show();
	}

	public static void showToastShort(Context cx, String msg) {
		Toast mToast = Toast.makeText(cx, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public static void showToastShort(Context cx, int msgRes) {
		Toast mToast = Toast.makeText(cx, msgRes, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
