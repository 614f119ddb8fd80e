package com.ixvovo.ucam.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native buffer list of the missing image library (BufferList's natives): each
 * handle names a fixed number of slots that hold copies of the buffers set into them.
 */
final class BufferListStandIn {
    private static final Map<Integer, byte[][]> sLists = new HashMap<Integer, byte[][]>();
    private static int sNextHandle = 1;

    private BufferListStandIn() {
    }

    static synchronized int init(int maxSize) {
        int handle = sNextHandle++;
        sLists.put(handle, new byte[Math.max(maxSize, 0)][]);
        return handle;
    }

    static synchronized void destroy(int handle) {
        sLists.remove(handle);
    }

    static synchronized void set(int handle, int index, byte[] buffer) {
        byte[][] slots = sLists.get(handle);
        if (slots != null && index >= 0 && index < slots.length) {
            slots[index] = buffer == null ? null : buffer.clone();
        }
    }

    /** Copies the slot into buffer when it is large enough, else returns a new copy. */
    static synchronized byte[] get(int handle, int index, byte[] buffer) {
        byte[][] slots = sLists.get(handle);
        if (slots == null || index < 0 || index >= slots.length || slots[index] == null) {
            return null;
        }
        byte[] data = slots[index];
        if (buffer == null || buffer.length < data.length) {
            return data.clone();
        }
        System.arraycopy(data, 0, buffer, 0, data.length);
        return buffer;
    }

    static synchronized void remove(int handle, int index) {
        byte[][] slots = sLists.get(handle);
        if (slots != null && index >= 0 && index < slots.length) {
            slots[index] = null;
        }
    }
}
