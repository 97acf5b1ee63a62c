/*
 * Fragment base that relays its start, resume, pause and stop callbacks to registered listeners,
 * each after the platform's own handling has run. Listeners can be added and removed at any time,
 * and all of them are dropped in onDestroy. When stopped, it also releases the shared media player
 * after the listeners have run.
 */
package com.zenvovo.Messaging.fragments.base;

import androidx.fragment.app.Fragment;

import com.zenvovo.Messaging.UI.Utils.MediaEngine;

import java.util.concurrent.CopyOnWriteArrayList;

public class CortextFragment extends Fragment {

    /**
     * Copy-on-write list: each dispatch loop walks a snapshot, so a listener may unregister itself
     * during a callback. Duplicates are kept, and each copy is called.
     */
    private CopyOnWriteArrayList<ICortextFragmentLifeCycleListener> _myListCycleListener = new CopyOnWriteArrayList<CortextFragment.ICortextFragmentLifeCycleListener>();

    /**
     * No-op adapter, so a caller overrides only the callbacks it needs.
     */
    public static class CortextFragmentLifeCycleListener implements ICortextFragmentLifeCycleListener {

        @Override
        public void onStart() { }
        @Override
        public void onResume() { }
        @Override
        public void onPause() { }
        @Override
        public void onStop() { }

    }

    public interface ICortextFragmentLifeCycleListener {
        public void onStart();
        public void onResume();
        public void onPause();
        public void onStop();
    }

    public void registerFragmentLifeCycleListener(ICortextFragmentLifeCycleListener listener) {
        _myListCycleListener.add(listener);
    }

    public void unregisterFragmentLifeCycleListener(ICortextFragmentLifeCycleListener listener) {
        // If the same listener was added twice, only the first matching entry is removed.
        _myListCycleListener.remove(listener);
    }

    @Override
    public void onStart() {
        super.onStart();

        for(ICortextFragmentLifeCycleListener listener : _myListCycleListener) {
            listener.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        for(ICortextFragmentLifeCycleListener listener : _myListCycleListener) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        for(ICortextFragmentLifeCycleListener listener : _myListCycleListener) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        for(ICortextFragmentLifeCycleListener listener : _myListCycleListener) {
            listener.onStop();
        }

        // make sure to release the shared media player
        MediaEngine.Simple.getInstance().release();
    }

    @Override
    public void onDestroy() {
        
        // Drops every listener so none outlives this fragment.
        _myListCycleListener.clear();
        
        super.onDestroy();
    }

    public void goBack() {
        //Do any back operations here...
    };
}
