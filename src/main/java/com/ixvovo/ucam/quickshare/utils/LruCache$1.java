/*
 * A LinkedHashMap that drops its eldest entry once it holds more than capacity entries.
 */
package com.ixvovo.ucam.quickshare.utils;

import java.util.LinkedHashMap;

class LruCache$1 extends LinkedHashMap
{
    LruCache$1(LruCache lrucache, int i, float f, boolean flag, int j)
    {
        super(i, f, flag);
        outer = lrucache;
        capacity = j;
    }

    @Override
    protected boolean removeEldestEntry(java.util.Map.Entry entry)
    {
        // Checked after each put; with capacity 2, a third key evicts the eldest.
        return size() > capacity;
    }

    final LruCache outer;
    final int capacity;
}
