/*
 * Reads the first-install timestamp from an Android PackageInfo.
 */
package com.apptimize;

import android.content.pm.PackageInfo;

class InstallTimeReader {
    public static long getInstallTime(PackageInfo info) {
    	return info.firstInstallTime;
	}
}
