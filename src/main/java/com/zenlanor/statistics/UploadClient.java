/*
 * Builds one JSON body from the app id, device id, user id and every given record, posts it in a
 * single request and reports success; the caller decides whether to delete the records. Any
 * exception, including a JSON or network failure, is logged and gives false.
 */
package com.zenlanor.statistics;

import android.content.Context;

import com.ixvovo.ucam.net.HostSetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

// Posts events to the statistics server as JSON; true only when the server answers 200.
class UploadClient {

	private static final String UPLOAD_URL = "http://stats-host.example/stat/upload";

	private final Context mContext;

	UploadClient(Context context) {
		mContext = context;
	}

	boolean send(ArrayList<EventRecord> events) {
		HttpURLConnection conn = null;
		try {
			DeviceInfo devInfo = new DeviceInfo(mContext);
			JSONArray list = new JSONArray();
			for (EventRecord e : events) {
				list.put(new JSONObject().put("type", e.getEventType()).put("label", e.getLabel())
						.put("time", e.getEndTime()).put("value", e.getValue())
						.put("duration", e.getDuration()).put("param", e.getParam())
						.put("session", e.getSessionId()));
			}
			JSONObject body = new JSONObject().put("appid", devInfo.getAppId())
					.put("device", devInfo.getDeviceId()).put("user", CYAgent.USER_ID)
					.put("events", list);

			// The fixed address passes through HostSetting.url before use; reportTimeout is in
			// seconds, so 10 gives 10000 ms for both connect and read.
			conn = (HttpURLConnection) new URL(HostSetting.url(UPLOAD_URL)).openConnection();
			conn.setConnectTimeout(CYAgent.reportTimeout * 1000);
			conn.setReadTimeout(CYAgent.reportTimeout * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// The response is opened only to be closed. Codes of 400 or more have no input stream,
			// so the error stream is used instead, and it can be null.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				in.close();
			}
			// Only exactly 200 counts; any other 2xx code gives false.
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			AgentLog.e("upload failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
