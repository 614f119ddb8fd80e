/*
 * Stand-in for the Umeng update SDK's UpdateResponse (no registry serves it), written from the
 * app's callers: what an update check found.
 */
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	public String updateLog;
	public String version;

	public UpdateResponse(boolean hasUpdate, String version, String updateLog) {
		this.hasUpdate = hasUpdate;
		this.version = version;
		this.updateLog = updateLog;
	}
}
