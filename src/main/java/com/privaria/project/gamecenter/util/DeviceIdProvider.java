/*
 * Concatenates hardware and build fields from Build, hashes them into a name-based MD5 UUID and
 * returns its first 16 hex digits without dashes.
 */
package com.privaria.project.gamecenter.util;

import android.os.Build;

import java.util.UUID;

/**
 * 设备号: 由本机的硬件与系统信息算出, 同一台设备每次相同
 */
public class DeviceIdProvider {

	public static String getDeviceId() {
		String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT + Build.SERIAL;
		return UUID.nameUUIDFromBytes(info.getBytes()).toString().replace("-", "").substring(0, 16);
	}
}
