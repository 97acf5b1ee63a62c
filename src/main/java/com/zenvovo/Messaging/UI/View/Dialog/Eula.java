package com.zenvovo.Messaging.UI.View.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.zenvovo.Messaging.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Display Terms of Use Dialog.
 */
public class Eula {
	/**
	 * Interface for listening to Eula acceptance or denial state.
	 */
	public interface OnEulaListener {
		/**
		 * Called if User accepted Terms.
		 */
		void onEulaAccepted();

		/**
		 * Called if User doesn't accept Terms.
		 */
		void onEulaDeclined();
	}

	/**
	 * Show Terms of Use dialog.
	 *
	 * @param activity activity used to get context.
	 */
	public static void showTermsOfUse(Activity activity) {
		// The title is a plain TextView so it can be centered and colored; padding is in pixels
		// and the text size of 20 is in sp.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		TextView titleView = new TextView(activity);
		titleView.setText(activity.getResources().getString(R.string.login_terms_of_use_title));
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(20, 20, 20, 20);
		titleView.setTextSize(20);
		titleView.setTextColor(activity.getResources().getColor(R.color.selector_blue));
		builder.setCustomTitle(titleView);

		builder.setCancelable(true);
		// An asset that is missing or unreadable gives an empty message, so the dialog still
		// opens.
		builder.setMessage(readFile(activity, "docs/eula.txt"));
		builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Read file from assets and return as string.
	 *
	 * @param context used to get AssetManager.
	 * @param fileName name of file to read, relative to the assets folder.
	 * @return file content as CharSequence, or empty string if it can't be read.
	 */
	private static CharSequence readFile(final Context context, final String fileName) {
		BufferedReader reader = null;
		try {
			InputStream is = context.getAssets().open(fileName);

			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder buffer = new StringBuilder();
			String line;

			// Every line, including the last one, ends in '\n', and "\r\n" line ends are reduced
			// to '\n'.
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append('\n');
			}

			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			// Runs on both return paths. If open() throws, reader is still null and nothing is
			// closed.
			closeStream(reader);
		}
	}

	/**
	 * Closes a stream. If stream is not defined, does nothing.
	 *
	 * @param stream Closeable to close
	 */
	private static void closeStream(final Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// Ignore exception
		}
	}
}
