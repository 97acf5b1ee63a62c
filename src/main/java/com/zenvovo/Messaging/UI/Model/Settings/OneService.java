package com.zenvovo.Messaging.UI.Model.Settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One entry of a service chooser: an app that handles an Intent, or an extra entry the caller
 * handles itself, marked by a null appIntent.
 */
public class OneService {

	/**
	 * The photo chooser's delete entry. The owner of the photo fills in its name and pictures
	 * before offering it.
	 */
	public static OneService DefaultDeleteImageService = new OneService(null, null, null, null);

	public String serviceName;
	public Drawable icon;
	/**
	 * Optional picture shown at the end of the row.
	 */
	public Drawable action;
	/**
	 * Explicit Intent starting the service; null for an extra entry.
	 */
	public Intent appIntent;

	public OneService(String serviceName, Drawable icon, Drawable action, Intent appIntent) {
		this.serviceName = serviceName;
		this.icon = icon;
		this.action = action;
		this.appIntent = appIntent;
	}

	/**
	 * Handles the extra entry of a chooser and supplies it.
	 */
	public interface IOneServiceHandler {
		void onHandlerServiceRequest(OneService service);

		/**
		 * @return the entry to offer, or null for none
		 */
		OneService getExtraService();
	}
}
