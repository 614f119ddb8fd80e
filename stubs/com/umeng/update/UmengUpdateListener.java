/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener (no registry serves it), written from
 * the app's callers. Status 0: an update is available; 1: the app is up to date.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
