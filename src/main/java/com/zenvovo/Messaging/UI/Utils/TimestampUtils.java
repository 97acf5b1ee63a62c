package com.zenvovo.Messaging.UI.Utils;

import android.os.CountDownTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time-stamp utility class
 */

public class TimestampUtils {

    public static long getCurrentTimeMs() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static String getTimeStampString() {
        final String pattern = "MM/dd/yy HH:mm:ss:SSS";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        Date result = new Date(System.currentTimeMillis());

        return sdf.format(result);
    }

    /**
     * Misc. helper to get time elapsed string - responsibility here: convert
     * absolute milliseconds diff. into something user friendly by calculating
     * back the corresponding number of days, hours and minutes
     *
     * @return
     */
    private static int[] _elapsedExpiresIn(final long lTargetValue) {
        int[] iaResult = new int[3];
        long lCompareTarget = lTargetValue - getCurrentTimeMs();

        if (lCompareTarget < 0) {
            lCompareTarget = -lCompareTarget;
        }

        long lCurMin = lCompareTarget / (60 * 1000);

        iaResult[2] = (int) (lCurMin % 60);

        long lNoHour = lCurMin / 60;

        iaResult[1] = (int) (lNoHour % 24);

        long lNoDay = lNoHour / 24;

        iaResult[0] = (int) (lNoDay);

        return iaResult;
    }

    public static String getElapseString(long time_ms) {
        String string = "";

        if (time_ms > 0) {
            int[] day_hr_min = _elapsedExpiresIn(time_ms);

            if (day_hr_min[0] > 0) {
                string += " " + day_hr_min[0] + " day";
            }

            if (day_hr_min[0] > 1) {
                string += "s";
            }

            if (day_hr_min[1] > 0) {
                string += " " + day_hr_min[1] + " hour";
            }

            if (day_hr_min[1] > 1) {
                string += "s";
            }

            if (day_hr_min[2] > 0 || string.length() == 0) {
                string += " " + day_hr_min[2] + " minute";
            }

            if (day_hr_min[2] > 1) {
                string += "s";
            }
        }

        return string;
    }

    public static String getAbsTimeString(long time_ms) {
        String string = "";
        Calendar c = Calendar.getInstance();

        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.AM_PM, 0);

        long ceil_msec = c.getTimeInMillis();

        if (time_ms < ceil_msec) {
            SimpleDateFormat fm = new SimpleDateFormat("hh:mma.");
            string = "Today at " + fm.format(new Date(time_ms));
        } else if (time_ms < ceil_msec + 24 * 60 * 60 * 1000) {
            SimpleDateFormat fm = new SimpleDateFormat("hh:mma.");
            string = "Tomorrow at " + fm.format(new Date(time_ms));
        } else {
            SimpleDateFormat fm = new SimpleDateFormat(
                    "E, MMM d, hh:mma.");

            string = fm.format(new Date(time_ms));
        }

        return string;
    }

    /**
     * Event listener for element expiring soon.
     * <p>
     * <br>
     * The implementation class of this listener should provide the countdown
     * containing view with proper update when it comes for the change of either
     * the text of "expires in" or the background color.
     */
    public interface OnExpiresInChangeListener {
        int TIME_TICK_TRIGGER = 0; // periodically triggered
        int TIME_STAMP_CHANGE_TRIGGER = 1; // time-stamp change triggered

        /**
         * APIs
         *
         * @param fTimerEvent
         */
        void onExpiresInChanged(int fTimerEvent);
    }

    /**
     * Count-down timer for integer numbers - currently supports millisecond
     * counter only
     *
     * <br>
     * <ol>
     * <li>public long getTimeStampMsAbs() - get time-stamp in absolute time
     * format
     * <li>public long getOffsetTimeMs() - get time-stamp in relative time format
     * <li>public boolean isPastTime() - is the time-stamp in the past
     * <li>public void changeLocalTimestampMsAbs(long msAbsTimestamp) - update
     * time-stamp value with absolute time format
     * <li>public void changeLocalTimestampMsRelative(long msTimestamp) - update
     * time-stamp value with relative time format
     * <li>public int[] expiresIn() - Create day/hour/minutes based integer
     * array representation of current time-stamp
     * <li>public String getElapseString() - get elapseTime based string - need
     * user friendly description of time elapsed
     * <li>public String getAbsTimeString() - get timestamp, in case normal state-
     * need user friendly description of timestamp(such as current timestamp,
     * tomorrow, or other days like wednesday, etc.)
     * <li>public void addOnExpiresInChangeListener(OnExpiresInChangeListener
     * listener) - listen to events related to timestamp change for any
     * appropriate UI update
     * </ol>
     * <p>
     * <br>
     */

    public static class CountDownTimestamp {
        List<OnExpiresInChangeListener> _changeListener;
        CountDownTimer _timer;
        long _absLocalTimestampMs;

        public CountDownTimestamp() {
            this(Calendar.getInstance().getTimeInMillis()); // use current system
            // time by default
        }

        public CountDownTimestamp(long msAbsoluteTimestamp) {
            changeLocalTimestampMsAbs(msAbsoluteTimestamp);
        }

        /**
         * Accept an absolute time in milliseconds
         *
         * @param msAbsoluteTimestamp
         */
        public void changeLocalTimestampMsAbs(long msAbsoluteTimestamp) {
            this._absLocalTimestampMs = msAbsoluteTimestamp;
            _timestampChanged();
        }

        /**
         * output the offset of the time-stamp from the current time in millisecond
         *
         * @return
         */
        public long getOffsetTimeMs() {
            return _absLocalTimestampMs - new Date().getTime();
        }

        /**
         * Accept a relative time that is an offset value of absolute value
         *
         * @param msRelativeTimestamp
         */
        public void changeLocalTimestampMsRelative(long msRelativeTimestamp) {
            this._absLocalTimestampMs = new Date().getTime() + msRelativeTimestamp;
            _timestampChanged();
        }

        /**
         * get absolute time stamp with absolute time format
         * @return
         */
        public long getTimeStampMsAbs() {
            return _absLocalTimestampMs;
        }

        public int[] expiresIn() {
            return _elapsedExpiresIn(_absLocalTimestampMs);
        }

        public boolean isPastTime() {

            return (this.getOffsetTimeMs() < 0);
        }

        public String getElapseString() {
            return TimestampUtils.getElapseString(_absLocalTimestampMs);
        }

        public String getAbsTimeString() {
            return TimestampUtils.getAbsTimeString(_absLocalTimestampMs);
        }

        private void _timestampChanged() {
            _timestampChanged(OnExpiresInChangeListener.TIME_STAMP_CHANGE_TRIGGER);
        }

        private void _timestampChanged(int fTimerEvent) {
            if (_changeListener != null) {
                for (OnExpiresInChangeListener listener : _changeListener) {
                    listener.onExpiresInChanged(fTimerEvent);
                }
            }
        }

        public void addOnExpiresInChangeListener(
                OnExpiresInChangeListener listener) {
            if (_changeListener == null) {
                _changeListener = new ArrayList<OnExpiresInChangeListener>();
            }

            if (_timer == null) {
                _timer = new CountDownTimer(60 * 60 * 1000, 5000) {

                    @Override
                    public void onFinish() {
                        start();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Periodically Triggered by CountDownTimer
                        _timestampChanged(OnExpiresInChangeListener.TIME_TICK_TRIGGER);
                    }

                };
            }

            _timer.start();

            _changeListener.add(listener);
        }

        /**
         * Clear the listeners
         */
        public void clearOnExpiresInChangeListener() {
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }

            if (_changeListener != null) {
                _changeListener.clear();
            }
        }
    }

}
