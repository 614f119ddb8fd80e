/*
 * Keeps one lazily built registry for the process. Inside it there is one SnsService per id,
 * created on the first getService call for that id and returned unchanged on every later call.
 */
package com.ixvovo.ucam.sns.services;

import java.util.HashMap;
import java.util.Map;

/** One SnsService per network id, shared by the share and account screens. */
public class SnsServiceRegistry {
    private static SnsServiceRegistry sInstance;
    private final Map<String, SnsService> mServices = new HashMap<String, SnsService>();

    public static synchronized SnsServiceRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new SnsServiceRegistry();
        }
        return sInstance;
    }

    /**
     * Synchronized so that two threads asking for the same new id can't both create and store a
     * service.
     */
    public synchronized SnsService getService(String id) {
        SnsService service = mServices.get(id);
        if (service == null) {
            service = new SnsService(id);
            mServices.put(id, service);
        }
        return service;
    }
}
