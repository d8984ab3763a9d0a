/*
 * Caches the running app's package info, looked up once through the activity's package manager, to
 * report its version name.
 */
package com.daldavel.caligo;

import android.app.Activity;
import android.content.pm.PackageInfo;

public class ManifestReader {
	private PackageInfo pInfo;
	private static ManifestReader reader = null;
	
	private ManifestReader(Activity activity) throws Exception {
		pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);		
	}
	
	/**
	 * Only the first call's activity is used; later calls return the cached reader and ignore
	 * their argument.
	 */
	public static ManifestReader getInstance(Activity activity) throws Exception {
		if(reader == null){
			reader = new ManifestReader(activity);
		}
		return reader;
	}	
	
	public String getVersionName() {
		return pInfo.versionName;
	}
}
