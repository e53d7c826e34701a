/*
 * Reports the device's Bluetooth state as one integer code by checking, in order, whether an
 * adapter exists, whether it is enabled, A2DP and headset profile connections, and then a
 * Bluetooth network entry.
 */
package com.norsario.xueban.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BluetoothTools {

	/**
	 * 检测蓝牙状态
	 * 
	 * @return -2：该设备无蓝牙适配器；-1：蓝牙未打开；-3：存在蓝牙网络；0：无音频设备连接；1：A2DP 已连接；2：耳机已连接。
	 */
	@SuppressLint("NewApi")
	static public final int bluetoothState(Context cx) {
		// Starts at 1 so the A2DP branch can just break; every other path overwrites it.
		int nState = 1;

		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null) {
			nState = -2;
		} else if (!ba.isEnabled()) {
			nState = -1;
		} else {
			// The single-pass do/while lets each match break out, so A2DP wins over headset and
			// both win over the network check.
			do {
				if (BluetoothProfile.STATE_CONNECTED == ba.getProfileConnectionState(BluetoothProfile.A2DP)) {

					break;
				}

				if (BluetoothProfile.STATE_CONNECTED == ba.getProfileConnectionState(BluetoothProfile.HEADSET)) {
					nState = 2;
					break;
				}

				ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
				// Only reached when neither profile is connected.
				if (info != null)
					nState = -3;
				else
					nState = 0;
			} while (false);
		}

		return nState;
	}

}
