/*
 * Fills each chooser row from its OneService: icon and name always, and the action picture only
 * when the service has one. Rows passed back by the list are reused.
 */
package com.zenvovo.Messaging.UI.Model.Settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovo.Messaging.R;

import java.util.Vector;

/**
 * Rows of a service chooser: icon, name and the optional action picture of each service.
 */
public class ServicesAdapter extends ArrayAdapter<OneService> {

	private final Activity _activity;

	public ServicesAdapter(Activity activity, Vector<OneService> services) {
		// The Vector becomes the adapter's backing list, so getItem reads from it.
		super(activity, R.layout.service_item, services);
		_activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Not attached to parent here; the list adds the row itself.
			row = _activity.getLayoutInflater().inflate(R.layout.service_item, parent, false);
		}

		OneService service = getItem(position);
		((ImageView) row.findViewById(R.id.service_item_icon)).setImageDrawable(service.icon);
		((TextView) row.findViewById(R.id.service_item_name)).setText(service.serviceName);

		ImageView action = (ImageView) row.findViewById(R.id.service_item_action);
		action.setImageDrawable(service.action);
		// Set on every call, since a reused row may still show the previous service's action
		// picture.
		action.setVisibility((service.action != null) ? View.VISIBLE : View.GONE);
		return row;
	}
}
