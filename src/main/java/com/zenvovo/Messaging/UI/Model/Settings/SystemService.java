package com.zenvovo.Messaging.UI.Model.Settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Vector;

/**
 * Intents for the system photo services and the apps that handle them. The Intents carry their
 * request code in the "result-code" extra, which PhotoCaptureActivityDelegate starts them with.
 */
public class SystemService {

	private static final String KEY_RESULT_CODE = "result-code";

	private static final String ACTION_CROP = "com.android.camera.action.CROP";

	public static Vector<OneService> CheckService(Activity activity, Intent intent) {
		return CheckService(activity, intent, false);
	}

	/**
	 * One service per app that handles the Intent, with an explicit copy of the Intent.
	 * 
	 * @param intent the Intent to offer; null gives no services
	 * @param includeExtra also list activities that match without the default category, which
	 *            only an explicit Intent can start
	 */
	public static Vector<OneService> CheckService(Activity activity, Intent intent, boolean includeExtra) {
		Vector<OneService> services = new Vector<OneService>();
		if (intent == null) {
			return services;
		}

		PackageManager packageManager = activity.getPackageManager();
		for (ResolveInfo info : packageManager.queryIntentActivities(intent, includeExtra ? 0 : PackageManager.MATCH_DEFAULT_ONLY)) {
			// The copy keeps the extras, the request code among them.
			Intent appIntent = new Intent(intent);
			appIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			services.add(new OneService(info.loadLabel(packageManager).toString(), info.loadIcon(packageManager), null, appIntent));
		}
		return services;
	}

	public static Intent GetBrowseGalleryIntent(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra(KEY_RESULT_CODE, requestCode);
		return intent;
	}

	/**
	 * @param output where the camera writes the photo
	 */
	public static Intent GetCameraCaptureIntent(Activity activity, Uri output, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(KEY_RESULT_CODE, requestCode);
		return intent;
	}

	/**
	 * Starts a square crop of the image for a result.
	 * 
	 * @param crop whether to crop at all
	 * @return false when nothing was started: no crop wanted, or no app crops
	 */
	public static boolean ExecImageCrop(Activity activity, Uri image, int requestCode, boolean crop) {
		if (!crop || image == null) {
			return false;
		}

		Intent intent = new Intent(ACTION_CROP);
		intent.setDataAndType(image, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The account photo's size, PhotoCaptureActivityDelegate's MAX_ICON_WIDTH and MAX_ICON_HEIGHT.
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		// The cropped picture comes back in the "data" extra.
		intent.putExtra("return-data", true);

		if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			return false;
		}
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
}
