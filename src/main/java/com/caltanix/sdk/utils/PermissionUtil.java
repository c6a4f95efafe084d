/*
 * Runtime permission helper. requestPermission checks that the context is an Activity and that
 * both the device and the target SDK are at least M. It then asks findRequestPermission for the
 * listed permissions that are not yet granted and calls Activity.requestPermissions for those
 * through reflection. The Activity gets the result with REQUEST_CODE, and a static counter limits
 * such requests to three for the life of the process.
 */
package com.caltanix.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionUtil {

	private static String TAG = "PermissionUtil";

	/**
	 * The code the Activity's permission result callback receives.
	 */
	public static int REQUEST_CODE = 1024;
	/**
	 * Shared by all callers and decremented before each reflective request, even one that then
	 * fails. After three requests, later calls return without asking, until the process restarts.
	 */
	private static int requestAttempts = 3;

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean checkPermission(Activity act, String permission) {
		if (act == null || TextUtils.isEmpty(permission)) {
			Log.e(TAG, "checkpermission error : activity is null");
			return false;
		} else {
			// Checks the permission against this process's own pid and uid.
			int state = act.checkPermission(permission, Process.myPid(), Process.myUid());
			return state == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * Scans the installed packages for this app to get the permissions its manifest declares. A
	 * listed permission that the manifest does not declare throws a RuntimeException. context is
	 * cast to Activity. The result is empty when the package is not found or the manifest declares
	 * no permissions.
	 */
	public static List<String> findRequestPermission(Context context, List<String> permissionList) {
		// 返回的不是全集，只是还没授权的权限
		List<String> lackPermission = new ArrayList<>();
		List<String> list = new ArrayList<>();
		List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		PackageInfo packageInfo = null;
		for (PackageInfo info : packageInfoList) {
			if (info.packageName.equals(context.getApplicationInfo().packageName)) {
				packageInfo = info;
				break;
			}
		}
		if (packageInfo != null) {
			String[] permissions = packageInfo.requestedPermissions;
			Log.e(TAG,packageInfo.packageName);
			if (permissions != null && permissions.length > 0) {
				Collections.addAll(list, permissions);
				for (String permission : permissionList) {
					Log.e(TAG,"permission:"+permission);
					if (!list.contains(permission)) {
						throw new RuntimeException(permission + " permission not register in AndroidManifest");
					}
					if (!checkPermission((Activity) context, permission)) {
						lackPermission.add(permission);
					}
				}

			}
		}else {
			Log.e(TAG,"packageinfo ==null");
		}
		return lackPermission;

	}

	public static void requestPermission(Context context, final List<String> list) {
		if (context == null) {
			Log.e(TAG, "[requestPermission] context was null");
			return;
		}

		if (!(context instanceof Activity)) {
			Log.e(TAG, "[requestPermission] context must instanceof Activity");
			return;
		}

		Log.e(TAG, "[requestPermission]");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
			Log.e(TAG, "Build.VERSION.SDK_INT < 23 && context.getApplicationInfo().targetSdkVersion < 23[requestPermission]");
			return;
		}

		try {
			// lackPermissions:6.0以以上需要进行权限检查的权限列表
			List<String> permissions = new ArrayList<>();
			if (list != null && list.size() > 0) {
				permissions.addAll(list);

			}
			// The RuntimeException for a permission the manifest does not declare is caught below,
			// so nothing is requested.
			List<String> lackPermissions = findRequestPermission(context, permissions);
			if (lackPermissions == null || lackPermissions.isEmpty()) {
				return;
			}
			Log.e(TAG, "lackPermissions:" + lackPermissions);
			if (requestAttempts > 0) {
				requestAttempts--;
				Class<?> clazz = Class.forName("android.app.Activity");
				Method method = clazz.getDeclaredMethod("requestPermissions", String[].class, int.class);
				// Asks for the missing permissions only, as one array in a single request.
				method.invoke(context,lackPermissions.toArray(new String[lackPermissions.size()]), REQUEST_CODE);
			}
		} catch (Exception e) {
			Log.e(TAG, "#unexcepted - requestPermission e:" + e.getMessage());
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		if (activity == null || TextUtils.isEmpty(permission)) {
			Log.e(TAG, "shouldShowRequestPermissionRationale error : activity is null");
			return false;
		} else {
			return activity.shouldShowRequestPermissionRationale(permission);
		}
	}
}
