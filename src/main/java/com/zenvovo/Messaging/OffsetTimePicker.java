/*
 * Lets the user pick an availability expiration moment as a day offset from today plus a clock
 * time, and shows the absolute time and a live countdown. onCreate seeds the pickers from an
 * optional expiry in epoch seconds, or from now, and every picker change turns the chosen day,
 * hour and minute into an absolute timestamp on a CountDownTimestamp. A listener on that timer,
 * added in onResume and cleared in onPause, refreshes the labels. Done returns the absolute
 * milliseconds under "expiration" with result code 1024, and Home cancels.
 */
package com.zenvovo.Messaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenvovo.Messaging.UI.Utils.TimestampUtils;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity to pick an availability expiration time
 */
public class OffsetTimePicker extends CortextActivity implements
		NumberPicker.OnValueChangeListener
{

	/**
	 * This is the index of the date picker's last slot, which is left blank. Days 0 to 29 are
	 * selectable, giving 31 picker values in all.
	 */
	static final int MAX_DATES = 30;

	private ActionBarController _actionBarController;
	private TimestampUtils.CountDownTimestamp _timer;

	private TextView _tvExpiresOn;
	private TextView _tvExpiresIn;

	private String[] _dateRangeString;
	private NumberPicker _datePicker;
	private NumberPicker _hourPicker;
	private NumberPicker _minutePicker;
	private NumberPicker _ampmPicker;

	private boolean _is24;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_actionBarController = ActionBarController.getNewInstance(this);
		_actionBarController.setTitle(getString(R.string.availability_expiration_picker_title));
		_actionBarController.setHomeUpEnabled(true);
		_actionBarController.setNavigationBarVisibility(false);

		setContentView(R.layout.availability_expiration_picker);

		_datePicker = (NumberPicker) findViewById(R.id.date_picker);
		_hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
		_minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
		_ampmPicker = (NumberPicker) findViewById(R.id.ampm_picker);

		// Date Picker
		_datePicker.setMinValue(0);
		_datePicker.setMaxValue(MAX_DATES);
		_dateRangeString = _getDatesList(MAX_DATES);
		_datePicker.setDisplayedValues(_dateRangeString);
		_datePicker.setOnValueChangedListener(this);

		Calendar cal = Calendar.getInstance();
		// Without an expiry the picker starts at now.
		_timer = new TimestampUtils.CountDownTimestamp(cal.getTimeInMillis());
		Bundle extra = getIntent().getExtras();
		if (extra != null)
		{
			// The extra is read as seconds since the epoch. A missing value or any value of 0 or
			// less keeps the timer at now.
			int expiresOn = extra.getInt("AVAILABILITY_EXPIRES_ON", -1);
			if (expiresOn > 0) {
				long expiresOnMs = expiresOn * 1000L;
				_timer = new TimestampUtils.CountDownTimestamp(expiresOnMs);

				// today and daysInYear are read before cal is moved to the expiry, because cal is
				// later used to seed the hour and minute pickers from the expiry time.
				int today = cal.get(Calendar.DAY_OF_YEAR);
				int daysInYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
				cal.setTimeInMillis(expiresOnMs);
				int dateIndex = cal.get(Calendar.DAY_OF_YEAR) - today;
				// Handles an expiry in the next year. With today as day 364 of a 365-day year and
				// the expiry on day 2, the index is 2 - 364 + 365 = 3.
				if (dateIndex < 0) {
					dateIndex += daysInYear;
				}
				_datePicker.setValue(dateIndex);
			}
		}

		// Minute
		_minutePicker.setMinValue(0);
		_minutePicker.setMaxValue(59);
		_minutePicker.setValue(cal.get(Calendar.MINUTE));
		_minutePicker.setOnValueChangedListener(this);

		// Hour
		_is24 = DateFormat.is24HourFormat(this);
		// In 12-hour mode the hour runs from 1 to 12, and the AM/PM picker supplies the half of
		// the day.
		_hourPicker.setMinValue(_is24 ? 0 : 1);
		_hourPicker.setMaxValue(_is24 ? 23 : 12);
		_hourPicker.setOnValueChangedListener(this);

		if (_is24) {
			_ampmPicker.setVisibility(View.GONE);

			_hourPicker.setValue(cal.get(Calendar.HOUR_OF_DAY));
		} else {
			_hourPicker.setValue(cal.get(Calendar.HOUR));

			// AM/PM
			_ampmPicker.setMinValue(0);
			_ampmPicker.setMaxValue(1);
			String[] displayAmPm = new String[] {"AM", "PM"};
			_ampmPicker.setDisplayedValues(displayAmPm);
			_ampmPicker.setOnValueChangedListener(this);

			_ampmPicker.setValue(cal.get(Calendar.AM_PM) == Calendar.AM ? 0 : 1);

		}

		_tvExpiresOn = (TextView) findViewById(R.id.expiration_abs_in);
		_tvExpiresIn = (TextView) findViewById(R.id.expiration_in);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		_updateUi();

		// Status 0 refreshes only the relative "in ..." text, and status 1 refreshes both labels.
		_timer.addOnExpiresInChangeListener(new TimestampUtils.OnExpiresInChangeListener() {

			@Override
			public void onExpiresInChanged(int status)
			{
				switch (status)
				{
					case 0:
						_updateUi(true);
						_tvExpiresIn.invalidate();
						break;

					case 1:
						_updateUi();
						break;
				}

			}
		});

	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (_timer != null)
		{
			// Paired with the listener added in each onResume, so the listeners do not pile up
			// across pause and resume cycles.
			_timer.clearOnExpiresInChangeListener();
		}
	}

	private void _setResult()
	{
		Intent intent = new Intent();
		intent.putExtra("expiration", _timer.getTimeStampMsAbs());
		// The extra holds the timer's absolute time in milliseconds, which may have been changed
		// by onValueChange.
		setResult(1024, intent);
	}

	@Override
	public void onDestroy()
	{
		_timer = null;
		super.onDestroy();
	}

	/**
	 * Get a list of a specific amount of dates
	 * 
	 * @param total index of the last entry, which is left empty
	 * @return list of String with dates. The first entry is the value for Today
	 */
	public String[] _getDatesList(int total)
	{

		SimpleDateFormat formater = new SimpleDateFormat("EEE MMM d");
		// With total = 30 the array has 31 entries: "Today" at index 0, the next 29 days at
		// indices 1 to 29, and an empty string at index 30.
		String[] list = new String[total + 1];
		Calendar c = Calendar.getInstance();
		Date date = new Date();
		c.setTime(date);
		list[0] = "Today";
		list[total] = "";
		for (int i = 1; i < total; i++)
		{
			c.add(Calendar.DATE, 1);
			list[i] = formater.format(c.getTime());
		}

		return list;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		// Date
		if (_datePicker == picker) {
			// Leaving Today is accepted only as a step to index 1, so wrapping back to the blank
			// last slot is undone. A forward step from 29 onto the blank slot is also reverted.
			if (oldVal == 0 && newVal != 1) {
				_datePicker.setValue(oldVal);
			} else if (newVal == MAX_DATES && oldVal == (MAX_DATES - 1)) {
				_datePicker.setValue(oldVal);
			}
		}

		int hr = 0, min = 0;
		// day
		hr = 24 * _datePicker.getValue();

		// min
		min = _minutePicker.getValue();

		// hour
		if (_is24) {
			hr += _hourPicker.getValue();
		} else {
			// In 12-hour mode the hour is taken modulo 12, so 12 counts as 0 and PM adds 720
			// minutes. This makes 12 AM midnight and 12 PM noon.
			hr += _hourPicker.getValue() % 12;
			min += _ampmPicker.getValue() == 1 ? 60 * 12 : 0;
		}

		// set min to see the difference
		min += 60 * hr;

		Calendar now = Calendar.getInstance();
		int curr = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

		// The offset from the current minute of the day is added to now, so the current seconds
		// carry over. At 14:30 (870 minutes), choosing day 1 at 9:15 AM gives (24 + 9) * 60 + 15 =
		// 1995, and 1995 - 870 = 1125 minutes ahead, which is tomorrow at 09:15.
		min = min - curr;

		now.setTimeInMillis(now.getTimeInMillis() + min * 60 * 1000L);

		_timer.changeLocalTimestampMsAbs(now.getTimeInMillis());
	}

	private void _updateUi()
	{
		_updateUi(false);
	}

	private void _updateUi(boolean justSecond)
	{
		if (!justSecond)
		{
			_tvExpiresOn.setText(_timer.getAbsTimeString());
		}
		String elapsed = _timer.getElapseString();
		// A time in the past gets a leading minus sign and strike-through on both labels.
		// Otherwise the strike-through flag is cleared, so it does not remain after a later pick
		// moves the time into the future.
		if (_timer.isPastTime())
		{
			elapsed = "-" + elapsed;
			_tvExpiresIn.setPaintFlags(_tvExpiresIn.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			_tvExpiresOn.setPaintFlags(_tvExpiresOn.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			_tvExpiresIn.setPaintFlags(_tvExpiresIn.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
			_tvExpiresOn.setPaintFlags(_tvExpiresOn.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
		}
		_tvExpiresIn.setText(String.format("in %s", elapsed));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		_actionBarController.onCreateOptionsMenu(menu, R.menu.menu_add_favorite);

		MenuItem menuItem = menu.findItem(R.id.menu_done);
		// first enable the Done button
		if (menuItem != null)
		{
			// Done is enabled whenever the menu is built, so any picked time can be returned.
			menuItem.setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				onCancelButtonClicked();
				return true;
			}

			case R.id.menu_done:
			{
				onDoneButtonClicked();
				return true;
			}

			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	protected void onCancelButtonClicked()
	{
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	protected void onDoneButtonClicked()
	{
		_setResult();
		finish();
	}

}
