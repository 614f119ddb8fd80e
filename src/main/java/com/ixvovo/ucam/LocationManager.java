/*
 * Keeps one listener each for GPS and network registered with the system location service while
 * recording is on. Each listener copies its latest usable fix into its own Location and marks it
 * valid until the provider is disabled, goes out of service or recording stops. getCurrentLocation
 * returns the first valid fix in array order. The outer Listener tracks the GPS indicator: it is
 * shown without signal on start, with signal on each GPS fix, without signal when GPS becomes
 * unavailable, and hidden on stop.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * Records the device location for pictures while recording is on, from the GPS and network
 * providers, and tells its listener when a GPS fix comes or goes.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";

    public interface Listener {
        public void showGpsOnScreenIndicator(boolean hasSignal);

        public void hideGpsOnScreenIndicator();
    }

    private final Context mContext;
    private final Listener mListener;
    /**
     * Fetched on the first start and kept afterwards.
     */
    private android.location.LocationManager mLocationManager;
    /**
     * Also read by the provider listeners, which update the indicator only while recording.
     */
    private boolean mRecordLocation;

    /**
     * Array order sets priority: getCurrentLocation checks GPS before network.
     */
    private final ProviderListener[] mProviderListeners = new ProviderListener[] {
            new ProviderListener(android.location.LocationManager.GPS_PROVIDER),
            new ProviderListener(android.location.LocationManager.NETWORK_PROVIDER) };

    public LocationManager(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * The newest fix of any provider, or null when recording is off or nothing is known yet.
     */
    public Location getCurrentLocation() {
        if (!mRecordLocation) {
            return null;
        }
        // GPS first, it is the more accurate one.
        for (ProviderListener l : mProviderListeners) {
            Location loc = l.current();
            if (loc != null) {
                return loc;
            }
        }
        return null;
    }

    public void recordLocation(boolean recordLocation) {
        // A call that repeats the current state does nothing, so listeners are never registered
        // twice.
        if (mRecordLocation != recordLocation) {
            mRecordLocation = recordLocation;
            if (recordLocation) {
                startReceivingLocationUpdates();
            } else {
                stopReceivingLocationUpdates();
            }
        }
    }

    private void startReceivingLocationUpdates() {
        if (mLocationManager == null) {
            mLocationManager = (android.location.LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        // Without the location service nothing is registered and the indicator is not shown.
        if (mLocationManager == null) {
            return;
        }
        for (ProviderListener l : mProviderListeners) {
            try {
                // Asks for updates at most about once per 1000 ms with no minimum distance. Each
                // failure is only logged, so the other provider still registers, for example
                // network on a device without GPS.
                mLocationManager.requestLocationUpdates(l.mProvider, 1000, 0F, l);
            } catch (SecurityException e) {
                Log.i(TAG, "fail to request location update, ignore", e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "provider does not exist " + e.getMessage());
            }
        }
        if (mListener != null) {
            // Shows no signal until the first GPS fix arrives.
            mListener.showGpsOnScreenIndicator(false);
        }
    }

    private void stopReceivingLocationUpdates() {
        if (mLocationManager != null) {
            for (ProviderListener l : mProviderListeners) {
                try {
                    mLocationManager.removeUpdates(l);
                } catch (Exception e) {
                    Log.i(TAG, "fail to remove location listeners, ignore", e);
                }
                // Invalidated so that when recording resumes, the old fix is not returned before a
                // new one arrives.
                l.mValid = false;
            }
        }
        if (mListener != null) {
            mListener.hideGpsOnScreenIndicator();
        }
    }

    private class ProviderListener implements LocationListener {
        private final String mProvider;
        /**
         * current() hands out this same object, which later fixes overwrite in place.
         */
        private final Location mLastLocation;
        private boolean mValid;

        ProviderListener(String provider) {
            mProvider = provider;
            mLastLocation = new Location(provider);
        }

        Location current() {
            return mValid ? mLastLocation : null;
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            // A fix at 0,0 is what some providers send before they have one.
            if (newLocation.getLatitude() == 0.0 && newLocation.getLongitude() == 0.0) {
                return;
            }
            if (mListener != null && mRecordLocation
                    && android.location.LocationManager.GPS_PROVIDER.equals(mProvider)) {
                mListener.showGpsOnScreenIndicator(true);
            }
            mLastLocation.set(newLocation);
            mValid = true;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            mValid = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only losing service clears validity here; AVAILABLE does not restore it, and only a
            // new fix does.
            if (status == android.location.LocationProvider.OUT_OF_SERVICE
                    || status == android.location.LocationProvider.TEMPORARILY_UNAVAILABLE) {
                mValid = false;
                if (mListener != null && mRecordLocation
                        && android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
                    mListener.showGpsOnScreenIndicator(false);
                }
            }
        }
    }
}
