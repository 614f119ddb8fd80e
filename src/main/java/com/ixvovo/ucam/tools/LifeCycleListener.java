package com.ixvovo.ucam.tools;

/** Hears the lifecycle events of a MonitoredActivity it was added to. */
public interface LifeCycleListener {
    /**
     * Each call gets the activity that raised the event.
     */
    void onActivityCreated(MonitoredActivity activity);

    void onActivityDestroyed(MonitoredActivity activity);

    void onActivityStarted(MonitoredActivity activity);

    void onActivityStopped(MonitoredActivity activity);
}
