/*
 * Forwards the activity's create, start, stop and destroy callbacks to registered listeners, each
 * after the superclass call, in registration order. A listener is stored at most once. Listeners
 * added after a callback has passed do not receive it, and the list must not change during
 * dispatch, since the for-each loop then throws ConcurrentModificationException.
 */
package com.ixvovo.ucam.tools;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class MonitoredActivity extends Activity {

    private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();
    public void addListener(LifeCycleListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(LifeCycleListener listener) {
        mListeners.remove(listener);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifeCycleListener listener: mListeners) {
            listener.onActivityCreated(this);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener: mListeners) {
            listener.onActivityDestroyed(this);
        }
    }

    protected void onStart() {
        super.onStart();
        for (LifeCycleListener listener: mListeners) {
            listener.onActivityStarted(this);
        }
    }

    protected void onStop() {
        super.onStop();
        for (LifeCycleListener listener: mListeners) {
            listener.onActivityStopped(this);
        }
    }

}
