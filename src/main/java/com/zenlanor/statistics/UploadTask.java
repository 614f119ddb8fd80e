/*
 * Timer job that uploads stored events, doing nothing while CYAgent.appContext is unset.
 */
package com.zenlanor.statistics;

import java.util.TimerTask;

class UploadTask extends TimerTask {

	@Override
	public void run() {
		if (CYAgent.appContext != null) {
			CYAgent.uploadStoredEvents(CYAgent.appContext);
		}
	}
}
