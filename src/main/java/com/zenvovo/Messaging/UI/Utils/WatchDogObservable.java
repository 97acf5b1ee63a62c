/*
 * Runs a background countdown that sleeps for a fixed period a given number of times and, after
 * each period, reports the elapsed whole seconds to an observer on the UI thread. Cancelling with
 * interruption ends the loop early with "Interrupted"; otherwise it ends with "Done", and neither
 * result is acted on.
 */
package com.zenvovo.Messaging.UI.Utils;

import android.os.AsyncTask;

/**
 * This Timer loops through a set of repeats with a given time period
 * after each period a timedOut handler is executed to do some task
 */
public class WatchDogObservable extends AsyncTask<Void, Long, String>  {
    private int _repeats;
    private long _msPeriod;
    private IObserver _observer;
    private Object _id;

    public WatchDogObservable(long msPeriod, int repeats, IObserver observer,Object id) {
        _msPeriod = msPeriod;
        _repeats = repeats;
        _observer=observer;
        _id=id;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... params) {
        int i = _repeats;
        while (i-- != 0) {
            try {
                Thread.sleep(_msPeriod);
            } catch (InterruptedException e) {
                Thread.interrupted();
                return "Interrupted";
            }
            // With a 2000 ms period and three repeats, the reports are 2, 4 and 6.
            publishProgress((_repeats - i) * _msPeriod / 1000L);
        }
        return "Done";
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (_observer!=null) {
            _observer.timedOut(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onCancelled(String result) {
        onPostExecute(result);
    }

    public interface IObserver {
        void timedOut(Long time);
    }
}
