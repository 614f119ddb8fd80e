package com.ixvovo.ucam.launcher.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.variant.Build;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CheckVersion {

    private static final String TAG = "CheckVersion";
    private static final String EVENT_URL = "http://www.updates-host.example:9978/ucam/api/get_activities/";
    private static final String HOT_APP_URL = "http://www.catalog-host.example:9978/resource/recommendation/ucam-app/";
    
    private static final Pattern EVENT_URL_PATTERN = Pattern.compile("\"get_url\"\\s*:\\s*\"(\\S*?)\"");

    private static final String mURLExternal = "http://www.updates-host.example/downloads/android/";
    private static final String mNewURL = "http://www.updates-host.example/api/version.php";

	public static final String APKNAME = "UCam-";
	public static final String EXTENTION = ".apk";

	public static final int GOTO_UPDATE = 1;

    private static final long updateTime = 24 * 3600 * 1000;
    private static boolean mIsManualUpdate = false;

	private SharedPreferences mPreferences;
    private Handler mHandler;
    
    public static String mUpdateServer = CheckVersion.isInternalDownload() ? CheckVersion.mURLExternal
            : CheckVersion.mURLExternal;

    public enum Release {
        // the filesuffix maybe an empty string.
        
        // com.ixvovo.ucam
        UCam(".ucam", "UCam", ""),
        
        UCamPro(".ucampro", "UCam-Pro", "pro-"),
        UCamMZ(".ucammz", "UCam-Pro", "mz-"),
        
        UCamDocomo(".ucamdo", "UCam-docomo", "docomo-"),
        UCamKDDI(".ucamsn", "UCam-kddi", "kddi-"),
        
        UCamTablet(".ucamtablet", "UCam-Tablet", "tablet-"),
        UCamTabletPro(".ucamtabletpro", "UCam-Tablet-Pro", "tabletpro-"),

        // it will be used in internal test only
        UCamDocomoTest(".ucamdo", "UCam-docomo-test", "docomo-test-"),
        UCamKDDITest(".ucamsn", "UCam-kddi-test", "kddi-test-");

        public final String pkgname;
        public final String modulename;		// module name,rather than product name
        public final String filesuffix;

        private Release(String pkg, String m, String suffix) {
            pkgname = "com.ixvovo" + pkg;
            modulename = m;
            filesuffix = suffix;
        }

        static public Release fromPkg(String pkg) {
        	if (Build.TEST_VERSION.isOn()) {
        		for (Release v : tests()) {
        			if (v.pkgname.equals(pkg)) {
        				return v;
        			}
        		}
        	}

            for (Release v : values()) {
                if (v.pkgname.equals(pkg)) {
                    return v;
                }
            }
            throw new RuntimeException(pkg + " is not a valid Release enum");
        }

        private static Release[] tests() {
        	return new Release[] {
        			UCamDocomoTest,
        			UCamKDDITest
        	};
        }
    }

	public static boolean isInternalDownload() {
        return java.lang.Boolean.FALSE;
	}

	public void toUpdate(final Context context, Handler handler) {
        mHandler = handler;
        boolean isPortuguese = CommentUtils.isPtLanguage();
        if (isPortuguese) {
            if (mIsManualUpdate) {
                Resources res = context.getResources();
                Message m = mHandler.obtainMessage(GOTO_UPDATE,
                        res.getString(R.string.already_update));
                mHandler.sendMessage(m);
            }
        } else {
            Runnable mTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isUpdate = false;
                        if (mIsManualUpdate) {
                            isUpdate = true;
                        } else {
                            mPreferences = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            CameraSettings
                                    .upgradeGlobalPreferences(mPreferences);
                            long lastupdateTime = mPreferences.getLong(
                                    "lastUpdateTime", 0);
                            if ((lastupdateTime + updateTime) < System
                                    .currentTimeMillis()) {
                                isUpdate = true;
                            }
                        }
                        String currentVersionString = CommentUtils
                                .getPackageVersion(context);
                        String mLanguage = Locale.getDefault().getLanguage();
                        connectToNewServer(context, mLanguage,
                                currentVersionString, isUpdate);
                    } catch (Exception e) {
                        if (mIsManualUpdate) {
                            Resources res = context.getResources();
                            Message m = mHandler.obtainMessage(GOTO_UPDATE,
                                    res.getString(R.string.text_no_network_available));
                            mHandler.sendMessage(m);
                            mIsManualUpdate = false;
                        }
                        e.printStackTrace();
                    }
                }
            };
            Thread mThread = new Thread(mTask);
            mThread.start();
        }
	}
	
	private static String makeCheckURL(final Context context) {
	    Release release = Release.fromPkg(context.getPackageName());
        final String url =
            mNewURL + "?" +
            "name=" + URLEncoder.encode(release.modulename);
        return url;
	}

    /**
     * @param context current context
     * @param name version string placed into the ApkFile's name
     * @return ApkFile's name with extension
     */
	private static String makeApkName(final Context context, final String name) {
        Release release = Release.fromPkg(context.getPackageName());
        return APKNAME + release.filesuffix + name.trim() + EXTENTION;
	}

    /**
     * @param context current context
     * @param name version string placed into the ApkFile's name
     * @return download url of the ApkFile
     */
	public final static String makeUpdatURL(final Context context, final String name) {
        return mUpdateServer + makeApkName(context, name);
	}

	public void toUpdataManually(final Context context, Handler handler) {
        mIsManualUpdate = true;
        toUpdate(context, handler);
    }

	/**
	 * @param newVersion, e.g. 1.5.0
	 * @param currentVersion, e.g. 1.4.6
	 * @return true if <b>newVersion</b> is newer than <b>currentVersion</b>
	 */
    private static boolean isNewerVersion(final String newVersion,
            final String currentVersion) {
        final Version newVer = Version.fromString(newVersion);
        final Version currVer = Version.fromString(currentVersion);
        return newVer.isNewerThan(currVer);
    }

	public void connectToNewServer(final Context context , final String language, 
	        final String currentVersionString,final boolean isUpdate) {
		try {
		    final String url = makeCheckURL(context);
			final HttpPost postRequest = new HttpPost(url);
			final HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			final DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			final HttpResponse response = httpClient.execute(postRequest);
			final StatusLine statusLine = response.getStatusLine();
			final int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				final String retSrc = EntityUtils.toString(response.getEntity());
				// parse json
				JSONObject result = new JSONObject(retSrc);
				final String name = result.getString("name");
				final String newVersion = result.getString("version");
				final boolean isThereNewVersion = isNewerVersion(newVersion.trim(), currentVersionString);
				final String downloadUrl = result.getString("download_url");
				String updateinfo;
				if(language.equals("zh")) {
					updateinfo = result.getString("desc_chinese");
				} else {
					updateinfo = result.getString("desc_english");
				} 
				update(context, currentVersionString, downloadUrl, updateinfo, isThereNewVersion, isUpdate);
			} else {
				if (mIsManualUpdate) {
                    Resources res = context.getResources();
                    Message m = mHandler.obtainMessage(GOTO_UPDATE,
                            res.getString(R.string.text_no_network_available));
                    mHandler.sendMessage(m);
                    mIsManualUpdate = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mIsManualUpdate) {
                Resources res = context.getResources();
                Message m = mHandler.obtainMessage(GOTO_UPDATE,
                        res.getString(R.string.text_no_network_available));
                mHandler.sendMessage(m);
                mIsManualUpdate = false;
			}
		}
	}
	
	public boolean hasNewVersionOnUCamServer(final Context context, final String currentVersionString) {
        boolean hasNewVersion = false;
        try {
            final String url = makeCheckURL(context);
            final HttpPost postRequest = new HttpPost(url);
            final HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            final DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            final HttpResponse response = httpClient.execute(postRequest);
            final StatusLine statusLine = response.getStatusLine();
            final int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                final String retSrc = EntityUtils.toString(response.getEntity());
                // parse json
                JSONObject result = new JSONObject(retSrc);
                final String newVersion = result.getString("version");
                hasNewVersion = isNewerVersion(newVersion.trim(),
                        currentVersionString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNewVersion;
	}

	public void checkEvent(final Handler handler) {
	    mHandler = handler;
        Runnable task = new Runnable() {
            public void run() {
                getEvent();
            }
        };
        Thread thread = new Thread(task);
        thread.start();
	}

    public void checkHotApp(final Handler handler) {
        mHandler = handler;
        Runnable task = new Runnable() {
            public void run() {
                getHotApp();
            }
        };
        Thread thread = new Thread(task);
        thread.start();
    }

    public void getEvent() {
        try {
            HttpGet getRequest = new HttpGet(EVENT_URL);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(getRequest);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity());
                String eventUrl = getEventUrl(result);
                Message m = mHandler.obtainMessage(
                        3, eventUrl);
                mHandler.sendMessage(m);
            } else {
                Message m = mHandler.obtainMessage(
                        3, null);
                mHandler.sendMessage(m);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Message m = mHandler.obtainMessage(
                    3, null);
            mHandler.sendMessage(m);
        }
    }

    public void getHotApp() {
        try {
            HttpGet getRequest = new HttpGet(HOT_APP_URL);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(getRequest);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            boolean hasHotApp = false;
            if (statusCode == HttpStatus.SC_OK) {
                hasHotApp = true;
            }
            Message m = mHandler.obtainMessage(
                    4, hasHotApp);
            mHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
            Message m = mHandler.obtainMessage(
                    4, false);
            mHandler.sendMessage(m);
        }
    }

	private String getEventUrl(String result) {
	    Matcher matcher = EVENT_URL_PATTERN.matcher(result);
	    if (matcher.find()) {
	        return "http://www.updates-host.example:9978" + matcher.group(1);
	    }
	    return null;
    }
	
	/**
	 * @param context current context
	 * @param currentVersion currently installed version
	 * @param newVersion APK download path
	 * @param updateinfo Update info
	 * @param isThereNewVersion whether the server offers a newer version
	 * @param isUpdate whether an update check is due
	 */
    private void update(final Context context, final String currentVersion, final String newVersion, String updateinfo,
            final boolean isThereNewVersion, final boolean isUpdate) {

        if (UpdateService.mIsDownloading && mIsManualUpdate) {
            mIsManualUpdate = false;
            Resources res = context.getResources();
            Message m = mHandler.obtainMessage(GOTO_UPDATE,
                    res.getString(R.string.text_service_starting_notification));
            mHandler.sendMessage(m);
        } else if (isUpdate && isThereNewVersion && !UpdateService.mIsDownloading) {
            final String download = newVersion;
            String fileName;
            if (newVersion.startsWith("http://")) {
                final String name = newVersion.substring(
                    newVersion.lastIndexOf("=") + 1, newVersion.length());
                fileName = UpdateService.DIRECTORY + name.trim();
            } else {
                fileName = UpdateService.DIRECTORY + APKNAME + newVersion.trim()
                        + EXTENTION;
            }
            File file = new File(fileName);
            if (file.exists()) {
                Message m = mHandler.obtainMessage(GOTO_UPDATE, fileName + "#"
                        + updateinfo);
                mHandler.sendMessage(m);
            } else {
                Message m = mHandler.obtainMessage(GOTO_UPDATE,
                        download + "#" + updateinfo);
                mHandler.sendMessage(m);
            }
        } else {
            if (mIsManualUpdate) {
                if (!isThereNewVersion) {
                    Resources res = context.getResources();
                    Message m = mHandler.obtainMessage(GOTO_UPDATE,
                            res.getString(R.string.already_update));
                    mHandler.sendMessage(m);
                    mIsManualUpdate = false;
                }
            }
        }
    }

	/**
	 * Installs a downloaded apk, or fetches the new version: from the store, or with UpdateService
	 * when the download is internal. Shared by the settings screen and the camera.
	 */
	public static void installNewVersion(Activity activity, String newVersion, String updateinfo) {
		if (newVersion.startsWith(UpdateService.DIRECTORY)) {
			File apkFile = new File(newVersion);
			Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			activity.startActivity(intent);
		} else {
			startDownloadService(activity, newVersion, updateinfo);
		}
	}
	
	private static void startDownloadService(Activity activity, String version, String updateinfo) {
		if (!isInternalDownload()) {

			try {
				Uri uri = null;
				if (Build.isDocomo()) {
					uri = Uri
							.parse("dcmstore://launch/?url=http%3A%2F%2Fapps.dmkt-sp.jp%2FSpApps%2FdetailApp%3Fdcmstore_view%3Dnone%26cId%3DYOUR_CONTENT_ID");
				} else if (Build.isKDDI()) {
					uri = Uri
							.parse("http://pass.auone.jp/app/detail?app_id=YOUR_APP_ID");
				} else {
					uri = Uri.parse("market://details?id=" + activity.getPackageName());
				}

				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception ex) {
				new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(android.R.string.dialog_alert_title)
						.setMessage(R.string.market_software_missing)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		} else {
			String strURL;
			if (version.startsWith("http://")) {
				strURL = version;
			} else {
				strURL = makeUpdatURL(activity, version);
			}
			Intent intent = new Intent();
			intent.setClass(activity, UpdateService.class);
			intent.putExtra("serverAddress", strURL);
			activity.startService(intent);
		}
	}
}
