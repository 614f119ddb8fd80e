/*
 * Runs a full-screen QR scanning screen that either pushes selected files to a paired computer or
 * receives files from one, and otherwise offers actions on the scanned text. onCreate reads the
 * launching intent into command, selectedImages and currentDirectory. onResume opens the camera
 * once the preview surface exists, and a CaptureActivityHandler then delivers each decoded code to
 * handleDecodeResult. That method picks a route from command, the parsed CommandInfo type and the
 * raw text, and each failed route calls restartPreview to resume scanning. A folder-browser
 * dialog, a text-action dialog and a Wi-Fi warning dialog are kept in fields and reused while they
 * exist, and onKeyDown, helper listeners and clear() change their state.
 */
package com.ixvovo.ucam.quickshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.ixvovo.ucam.ActivityHelper;
import com.ixvovo.ucam.Camera;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraConfigHelper;
import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.CustomDialog;
import com.ixvovo.ucam.ImageManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.StorageUtil;
import com.ixvovo.ucam.quickshare.command.CommandInfo;
import com.ixvovo.ucam.quickshare.command.CommandParser;
import com.ixvovo.ucam.quickshare.camera.CameraManager;
import com.ixvovo.ucam.quickshare.decoding.CaptureActivityHandler;
import com.ixvovo.ucam.quickshare.view.MySlidingDrawer;
import com.ixvovo.ucam.quickshare.view.ViewfinderView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera preview and hands it to a decoding handler
 * that scans QR codes. It draws a viewfinder to help the user place the
 * barcode correctly and starts the transfer matching the scanned code.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, AdapterView.OnItemClickListener,
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

	/**
	 * Tag used by every log call in this class.
	 */
	private static final String LOG_TAG = "CaptureActivity";
	/**
	 * Left and right volume passed to the beep player in prepareBeep, as a fraction of full
	 * volume.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Set to the newest instance at the end of onCreate and never cleared here, so other classes
	 * can reach the running scanner.
	 */
	public static Activity activeInstance = null;

	ImageView settingsIcon;
	ImageView infosIcon;
	private ImageView arrowIcon;
	private MySlidingDrawer drawer;
	private ListView contentList;
	private ViewfinderView viewfinderView;

	/**
	 * Created in initCamera and set to null in onPause, so a null value means no camera preview is
	 * running.
	 */
	private CaptureActivityHandler captureHandler;
	private Bitmap scratchBitmap;
	Bitmap bitmap;
	private Bitmap previewBitmap;
	/**
	 * Both are reset to null in every onResume before being passed to a new
	 * CaptureActivityHandler, so decoding starts without format or charset hints.
	 */
	private Vector decodeFormats;
	private String characterSet;
	/**
	 * surfaceReady follows the preview surface's lifecycle, while playBeep and vibrate are
	 * recomputed in each onResume.
	 */
	private boolean surfaceReady, playBeep, vibrate;
	

	private MediaPlayer mediaPlayer;
	
	private Context mContext;
	
	

	/**
	 * Route the scan belongs to: "single_move" sends files out, and "download" (the default)
	 * receives them.
	 */
	private String command;
	/**
	 * File paths to send. It starts empty in onCreate and is replaced by the caller's list when a
	 * "single_move" intent supplies one.
	 */
	private ArrayList selectedImages;
	String photoPath;
	String hashValue;
	private String currentDirectory = null;
	String pendingText;
	/**
	 * Null unless set elsewhere. This class never assigns it.
	 */
	private String pendingPath = null;

	ProgressDialog progressDialog;

	AlertDialog wifiWarnDialog = null;

	/**
	 * Media type code read by isVideoEnabled and getMediaTypeMask. With the default 1, video is
	 * off and the mask is 4.
	 */
	public int mType = 1;
	/**
	 * True when the caller set the "outCall" extra. Back then returns to the camera's default mode
	 * instead of the home screen.
	 */
	private boolean fromOutCall = false;


	CustomDialog textDialog = null;
	EditText textEdit = null;
	/**
	 * Preferences read in onResume: "ask" shows the text dialog, and any other value runs that
	 * action at once.
	 */
	private String textAction;
	private String addressAction;
	/**
	 * Receives the result codes posted by requestUploadView from its worker thread.
	 */
	Handler handler = new MessageHandler(this);

	/**
	 * Built once per instance and attached to the beep player in prepareBeep.
	 */
	private final MediaPlayer.OnCompletionListener completionListener = new BeepCompletionListener(
			this);

	// folder browser view
	static final String externalStorageRoot = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Reused across scans. showFolderDialog shows it again if it exists but is hidden, and clear()
	 * dismisses it and drops it.
	 */
	CustomDialog folderDialog = null;
	/**
	 * Mirrors the "pref_qr_default_path_key" preference (default true). When true, downloads go
	 * straight to the saved path without the folder browser.
	 */
	private boolean defaultPath;

	private Button backButton = null;
	TextView currentDirView = null;
	private ListView folderList = null;
	private FolderListAdapter folderAdapter = null;
	/**
	 * Folder the browser currently lists. The back key trims it one level at a time, and clear()
	 * resets it to the storage root.
	 */
	String currentFolder = externalStorageRoot;
	List folders = null;

	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	ImageView placeholderView;

	public Handler getHandler() {
		return captureHandler;
	}

	/**
	 * Removes the last result image from the viewfinder so it draws the live scan frame again.
	 */
	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	/**
	 * Maps "sms" to an SMS compose screen and "email" to a mail compose screen, each prefilled
	 * with the scanned text. On success the text dialog closes. If no app can handle it, a toast
	 * appears and scanning resumes.
	 */
	private void startIntentByAction(String action, String qrContentSTr) {
		Log.d(LOG_TAG, "startIntentByAction(): prefAction = " + action
				+ ", qrContentSTr = " + qrContentSTr);
		Intent intent = new Intent();

		if (action.equals("sms")) {
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"));
			intent.putExtra("sms_body", qrContentSTr);
		} else if (action.equals("email")) {
			Uri uri = Uri.parse("mailto:");
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(uri);
			intent.putExtra(Intent.EXTRA_TEXT, qrContentSTr);
		}

		try {
			startActivity(intent);
			if (textDialog != null) {
				textDialog.dismiss();
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.text_activity_is_not_found,
					Toast.LENGTH_SHORT).show();
			restartPreview();
		}
	}

	/**
	 * Start Other Activity By Class Name
	 */
	private void startComponent(String pkgName, String clsName) {
		Intent intent = new Intent();
		intent.setClassName(pkgName, clsName);
		startActivity(intent);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// When the helper says to skip, none of the fields or views below are set up.
		if (CameraUtil.shouldSkipCreate(this)) {
			return;
		}
		try {
			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork() 
						.penaltyLog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().penaltyLog()
						.penaltyDeath().build());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "upload(): upload the image to server, do not need to check thread.");
		}

		mContext = this;
		Intent intent = this.getIntent();
		fromOutCall = intent.getBooleanExtra("outCall", false);
		CameraManager.init(getApplication()); 
		selectedImages = new ArrayList(0);
		ImageManager.init(this);
		boolean isSendToPc = false;
		String action = intent.getAction();
		if ((action != null)
				&& (action.equals(Intent.ACTION_SEND) || action
						.equals(Intent.ACTION_SEND_MULTIPLE))) {

			if (Build.VERSION.SDK_INT > 10) {
				// Adds a window flag on API levels above 10, for share launches only.
				getWindow().addFlags(134217728); 
			}
			if (action.equals(Intent.ACTION_SEND)) {
				isSendToPc = true;
				command = "single_move";
				Bundle extras = intent.getExtras();
				if (extras != null) {
					Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
					String scheme = uri != null ? uri.getScheme() : null;
					Log.d(LOG_TAG, "onCreate(): scheme = " + scheme);
					if (scheme != null && scheme.equals("content")) {
						// Content URIs are resolved to a file path through MediaStore using the
						// intent's MIME type, and the result may be null.
						photoPath = getFilePathFromUri(uri, intent.getType());
					} else if (scheme != null && scheme.equals("file")) {
						photoPath = uri.toString().substring(7,
								uri.toString().length());
					}
					Log.d(LOG_TAG, "onCreate(): photoPath = " + photoPath);
					// Only paths that resolved are queued, so a share whose URI could not be
					// resolved leaves selectedImages empty.
					if (photoPath != null)
						selectedImages.add(photoPath);
				} else {
					finish();
				}

			} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
				isSendToPc = true;
				command = "single_move";
				ArrayList<Uri> path = intent
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

				if (path != null) {
					for (Uri p : path) {
						if (p != null) {
							String scheme = p != null ? p.getScheme() : null;
							if (scheme != null && scheme.equals("content")) {
								// photoPath is not reset between items, so an item that does not
								// resolve leaves the previous item's path in place and that path
								// is added again.
								photoPath = getFilePathFromUri(p,
										intent.getType());

							} else if (scheme != null
									&& scheme.equals("file")) {
								photoPath = p.toString().substring(7,
										p.toString().length());
							}
							if (photoPath != null)
								selectedImages.add(photoPath);
						}
					}
				}

			}
		} else {
			command = intent
					.getStringExtra("command");
			Log.d(LOG_TAG, "onCreate(): cmdStr = " + command);
			if (command == null) {
				command = "download";
			}

			if (command != null && command.equals("single_move")) {
				// Replaces the empty list with the caller's list, which may be null if the extra
				// is missing.
				selectedImages = intent
						.getStringArrayListExtra("extra_upload_images");
				currentDirectory = intent
						.getStringExtra("sendcurrentdirectory");
			}

		}
		setContentView(R.layout.capture_barcode);
		CaptureActivity.activeInstance = this;
		surfaceReady = false;

		if (isSendToPc
				|| (command != null && command
						.equals("single_move"))) {
			// Send flows hide the main navigation bar, so only the receive flow shows it.
			findViewById(R.id.rl_main_nav).setVisibility(View.GONE);
		}

		initViews();
		bindListeners();
	}

	private void initViews() {
		viewfinderView = (ViewfinderView) findViewById(R.id.capture_viewfinder);
		drawer = (MySlidingDrawer) findViewById(R.id.my_sliding_drawer);
		// Only the handle view drags the drawer, and the settings and info icons inside it are
		// excluded so their taps reach their own click listeners.
		drawer.setTouchViewId(R.id.handle_control);
		drawer.setExcludedViewIds(new int[] { R.id.iv_settings, R.id.iv_infos });
		settingsIcon = (ImageView) findViewById(R.id.iv_settings);
		infosIcon = (ImageView) findViewById(R.id.iv_infos);
		arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
		contentList = (ListView) findViewById(R.id.content_list);
	}

	private void bindListeners() {
		settingsIcon.setOnClickListener(this);
		settingsIcon.setOnTouchListener(new IconTouchListener(this));

		infosIcon.setOnClickListener(this);
		infosIcon.setOnTouchListener(new IconTouchListener(this));

		drawer.setOnDrawerCloseListener(this);
		drawer.setOnDrawerOpenListener(this);

		contentList.setOnItemClickListener(this);
	}

	/**
	 * setup content list menu
	 */
	private void setupMenu() {
		Resources resource = getResources();
		int[] imgIds = CameraUtil.getResourceIds(resource, R.array.upload_item_icons);
		String[] itemTexts = CameraUtil.getStringArray(resource,
				R.array.upload_item_texts);
		MenuAdapter adapter = new MenuAdapter(this, imgIds, itemTexts);
		contentList.setAdapter(adapter);
	}

	/**
	 * Asks the decode handler to restart the preview.
	 */
	final void restartPreview() {
		if (captureHandler != null) {
			Message restartMessage = new Message();
			restartMessage.what = R.id.restart_preview;
			captureHandler.sendMessage(restartMessage);
		}
	}

	/**
	 * Replaces the folder browser's contents with the subfolders of the given path. It must run
	 * after showFolderDialog has created folderAdapter.
	 */
	final void loadFolder(String folder) {
		if (folders != null) {
			folders.clear();
		} else {
			folders = new ArrayList();
		}
		folders = listFoldersSafe(folder);
		folderAdapter.clear();
		folderAdapter.setFolders(folders);
		folderAdapter.notifyDataSetChanged();
	}

	/**
	 * Wraps getAllFiles2 so any failure shows an error dialog and returns null instead of
	 * throwing.
	 */
	private List listFoldersSafe(String filePath) {
		List list = null;
		try {
			list = getAllFiles2(filePath);
		} catch (Exception e) {
			new AlertDialog.Builder(CaptureActivity.this)
					.setTitle(R.string.text_folder_dialog_error_title)
					.setMessage(R.string.text_folder_dialog_error_message)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListener(CaptureActivity.this)).show();
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Resets the folder browser: the path goes back to the root, the list and adapter are dropped,
	 * and the dialog is dismissed. The next showFolderDialog builds a fresh dialog.
	 */
	final void clear() {

		currentFolder = externalStorageRoot;
		if (folders != null) {
			folders.clear();
			folders = null;
		}

		if (folderAdapter != null) {
			folderAdapter.clear();
			folderAdapter = null;
		}

		if (folderDialog != null) {
			folderDialog.dismiss();
			folderDialog = null;
		}
	}

	/**
	 * Opens the scanned text as a link through a VIEW intent. On success the text dialog closes,
	 * and if nothing can open it scanning resumes.
	 */
	final void openUrl(String url) {
		url = url.trim();

		// only the first line is used
		int len = url.length();
		for (int i = 0; i < len; i++) {
			if (url.codePointAt(i) == 0x0A) {
				url = url.substring(0, i);
				break;
			}
		}

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));

		try {
			startActivity(intent);
			if (textDialog != null) {
				textDialog.dismiss();
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.text_activity_is_not_found,
					Toast.LENGTH_SHORT).show();
			restartPreview();
		}
	}

	/**
	 * Posts the scanned url with "&t=uview" and reports the result to the
	 * handler.
	 */
	private void requestUploadView(String uri) {

		Message msg = new Message();
		try {
			HttpPost postReq = new HttpPost(uri + "&t=uview");
			HttpParams httparams = new BasicHttpParams();
			// Connection and read each time out after 5000 ms, so a silent server yields code 7
			// after about five seconds.
			HttpConnectionParams.setConnectionTimeout(httparams, 5000);
			HttpConnectionParams.setSoTimeout(httparams, 5000);
			HttpClient httpClient = new DefaultHttpClient(httparams);
			HttpResponse response = httpClient.execute(postReq);
			if (response.getStatusLine().getStatusCode() == 200) {
				String retSrc = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(retSrc);
				Log.d(LOG_TAG, "handleRemoveQrcode(): retSrc = " + retSrc);
				if (json.getInt("rc") == 200) {
					msg.what = 6;
				} else {
					msg.what = 7;
				}
			} else {
				msg.what = 7;
			}
		} catch (OutOfMemoryError e) {

			msg.what = 7;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			msg.what = 8;

		} catch (IOException e) {
			e.printStackTrace();

			msg.what = 7;
		} catch (JSONException e) {

			msg.what = 7;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			msg.what = 7;
		} finally {
			handler.sendMessage(msg);

		}
	}

	/**
	 * Handler scan result
	 * 
	 * @param result
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecodeResult(Result result, Bitmap barcode) {

		String qrContentSTr = result.getText();
		CommandInfo cmdInfo = CommandParser.parse(new ByteArrayInputStream(
				qrContentSTr.getBytes()));

		Log.d(LOG_TAG, "handleDecode(): cmdStr = " + command + ", info = "
				+ cmdInfo + ", qrContentSTr = " + qrContentSTr);
		// When Wi-Fi is off, the warning dialog is already shown, so the scan is simply dropped
		// and no preview restart is sent.
		if (!checkWifiAvailable()) {
			return;
		} else {
			if (!WifiShareHelper.isWifiAvailable(this)) {
				Toast.makeText(this, R.string.text_no_wifi_available,
						Toast.LENGTH_LONG).show();
				restartPreview();// 回到扫描窗口
			} else if (cmdInfo != null) {
				int type = cmdInfo.getType();
				Bundle bundle = cmdInfo.getBundle();
				Intent intent = new Intent();
				intent.setClass(CaptureActivity.this,
						TransmissionActivity.class);
				intent.putExtra("pc client info",
						bundle);
				// A computer-side code of type 0 under "single_move" hands the selected files and
				// the current directory to TransmissionActivity for upload.
				if (command != null
						&& command.equals("single_move")
						&& type == 0) {
					intent.putStringArrayListExtra(
							"extra_upload_images",
							selectedImages);
					intent.putExtra(
							"extra_transmission_action",
							"action_upload");
					intent.putExtra(
							"sendcurrentdirectory",
							currentDirectory);
					startActivity(intent);

				} else if (command != null
						&& command.equals("download")
						&& type == 1) {
					intent.putExtra(
							"extra_transmission_action",
							"action_download");
					// A download fails early when storage is low, and the toast comes from
					// checkFreeSpace.
					if (!checkFreeSpace()) {
						restartPreview();
						return;
					}
					if (defaultPath) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(this);
						// Falls back to the "UShare" folder under the image storage directory when
						// no path has been saved.
						String defaultPath = sp.getString(
								"pref_qr_select_path_key",
								ImageManager.getStorageDirectory()
										+ "/UShare");
						intent.putExtra(
								"extra_default_download_path",
								defaultPath);
						startActivity(intent);


					} else {
						// Lets the user choose a target folder. The confirm listener receives this
						// prepared intent.
						showFolderDialog(intent);
					}
				} else if ((command != null
						&& command.equals("single_move") && type == 1)
						|| (command != null
								&& command.equals("download") && type == 0)) {
					Toast.makeText(this, R.string.text_operation_not_match_pc_phone,
							Toast.LENGTH_LONG).show();
					restartPreview();
				} else {
					Toast.makeText(this, R.string.text_operation_not_match,
							Toast.LENGTH_LONG).show();
					restartPreview();
				}
				
			} else if (cmdInfo == null && qrContentSTr != null) {
				// A "single_move" scan of the fixed web transfer page accepts exactly one file,
				// and it must be an image.
				if (command != null
						&& command.equals("single_move")
						&& qrContentSTr
								.startsWith("http://www.qrshare.example/transfer.php")) {
					if (selectedImages.size() > 1) {
						// just one picture once and remind operation
						Toast.makeText(this,
								R.string.text_operation_only_needs_one_picture,
								Toast.LENGTH_LONG).show();
						restartPreview();
					} else if (selectedImages.size() == 0) {
						Toast.makeText(this,
								R.string.text_operation_pick_one_picture,
								Toast.LENGTH_LONG).show();
						restartPreview();
					} else {
						// only picture files can be sent
						String path = (String) selectedImages.get(0);
						// Takes the text after the last dot. A path with no dot yields the whole
						// path and is rejected below.
						String extension = path.substring(path
								.lastIndexOf(".") + 1);
						if (!extension.equalsIgnoreCase("jpg")
								&& !extension.equalsIgnoreCase("jpeg")
								&& !extension.equalsIgnoreCase("png")
								&& !extension.equalsIgnoreCase("gif")
								&& !extension.equalsIgnoreCase("bmp")
								&& !extension.equalsIgnoreCase("wbmp")) {
							Toast.makeText(this,
									R.string.text_operation_only_support_picture,
									Toast.LENGTH_LONG).show();
							restartPreview();
						} else {

							hashValue = qrContentSTr;
							// Normalises both JPEG spellings, so "a.JPG" is sent as "image/jpeg"
							// and "b.png" as "image/png".
							if (extension.equalsIgnoreCase("jpg")
									|| extension.equalsIgnoreCase("jpeg")) {
								extension = "jpeg";
							}
							// go for transferString Activity

							Intent intent = new Intent();
							intent.setClass(CaptureActivity.this,
									TransmissionActivity.class);
							intent.putStringArrayListExtra(
									"extra_upload_images",
									selectedImages);
							intent.putExtra("extra_hash_value",
									hashValue);
							intent.putExtra("extra_file_suffix",
									"image/" + extension);
							intent.putExtra(
									"extra_transmission_action",
									"action_upload");
							startActivity(intent);
						}

					}
				} else if ((qrContentSTr.indexOf("hv=") != -1)
						&& (qrContentSTr.indexOf("image_fn") != -1)) {
					if (selectedImages != null && selectedImages.size() >= 1) {
						Toast.makeText(
								this,
								R.string.text_operation_not_match_phone_web,
								Toast.LENGTH_LONG).show();
						restartPreview();
					} else {
						final String uploadUri = qrContentSTr;
						new Thread(new Runnable() {
							@Override
							public void run() {
								requestUploadView(uploadUri);
							}
						}).start();
					}
				} else if (command != null
						&& command.equals("single_move")) {

					Toast.makeText(this, R.string.text_operation_not_match,
							Toast.LENGTH_LONG).show();
					restartPreview();
				} else {

					int[] imgIds = CameraUtil.getResourceIds(getResources(),
							R.array.dialog_operate_item_icons);
					String[] itemTexts = CameraUtil.getStringArray(getResources(),
							R.array.dialog_operate_item_texts);

					// Free text is checked for a single link. It counts only when a scheme match
					// starts at index 0 and nothing but trailing spaces or line feeds follows the
					// first gap.
					String regex = "(http|https|ftp|svn)://";
					String text2 = qrContentSTr;
					Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(text2);
					int start = -1;
					boolean foundIt = false;
					if (m.find()) {
						start = m.start();

						if (start == 0) {
							int whiteSpaceIndex = -1;
							int len = text2.length();

							for (int i = 0; i < len; i++) {
								int u = text2.codePointAt(i);
								if (u != 0x0A && u != 0x20) {
									// text after a line break or space: not a
									// single URL
									if (whiteSpaceIndex > -1) {
										foundIt = false;
										break;
									}
									foundIt = true;
								} else if (i == len - 1) {
									// a trailing line break or space is fine
									foundIt = true;
								} else {
									whiteSpaceIndex = i;
								}
							}
						}

					}

					boolean showDialog = true;
					if (!foundIt) { // no URL detected
						// With "ask", the dialog shows only the first three operation items. With
						// any other value, that action runs at once and no dialog appears.
						if (textAction.equals("ask")) {

							try {
								// Only the first three entries are kept. If copying fails, they
								// are copied by hand into new three-element arrays.
								imgIds = Arrays.copyOf(imgIds, 3);
								itemTexts = Arrays.copyOf(itemTexts, 3);
							} catch (Throwable e) {
								int[] oldImages = imgIds;
								imgIds = new int[3];

								String[] oldTextItems = itemTexts;
								itemTexts = new String[3];
								int suit_length = 3;
								for (int j = 0; j < suit_length; j++) {
									imgIds[j] = oldImages[j];
									itemTexts[j] = oldTextItems[j];
								}
							}

						} else {
							startIntentByAction(textAction, qrContentSTr);
							showDialog = false;
						}

					} else {
						// For a link, any value other than "ask" opens it straight away.
						if (!addressAction.equals("ask")) {
							openUrl(qrContentSTr);
							showDialog = false;
						}
					}

					if (showDialog) {
						// A hidden dialog is shown again with its old contents and menu. Otherwise
						// a new dialog is built, prefilled with this scan's text and given this
						// scan's item list.
						if (textDialog != null && !textDialog.isShowing()) {
							textDialog.show();
						} else {
							textDialog = new CustomDialog(CaptureActivity.this);
							View conentView = textDialog.getContentView();
							LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View view = layoutInflater
									.inflate(R.layout.text_dialog,
											(ViewGroup) conentView
													.findViewById(R.id.custom_dialog_content));
							// set title
							((TextView) conentView
									.findViewById(R.id.dialog_title))
									.setText(R.string.text_download_process_text);

							// initial qr content
							textEdit = (EditText) view
									.findViewById(R.id.et_text);
							textEdit.setText(qrContentSTr);

							ListView listView = (ListView) view
									.findViewById(R.id.listview_text);
							MenuAdapter adapter = new MenuAdapter(this,
									imgIds, itemTexts);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new TextItemClickListener(
									CaptureActivity.this));

							// Its dismiss listener, defined elsewhere, decides what happens once
							// the dialog closes.
							textDialog
									.setOnDismissListener(new TextDialogDismissListener(
											CaptureActivity.this));
							textDialog.show();
						}
					}

				}
			} else {
				Toast.makeText(this, R.string.text_invalid_barcode,
						Toast.LENGTH_SHORT).show();
				restartPreview();
			}
			
		}

	}


	/**
	 * check remaining volume, showing a toast when there is a warning
	 */
	private boolean checkFreeSpace() {
		boolean result = true;
		long free_space = StorageUtil.getAvailableSpace();
		String checkSpace = CameraUtil.checkStorageSpace(this.getApplicationContext(),
				free_space);
		if (checkSpace != null) {
			result = false;
			Toast.makeText(this, checkSpace, Toast.LENGTH_LONG).show();
		}
		return result;
	}

	/**
	 * Looks up the file path column for the MIME family of the type. Types other than image, video
	 * or audio return null without a query. The first row wins, the cursor is always closed, and
	 * null comes back when there are no rows.
	 */
	public String getFilePathFromUri(Uri uri, String type) {
		String filePath = null;
		String data = null;
		if (type != null) {
			if (type.startsWith("image/")) {
				data = MediaStore.Images.Media.DATA;
			} else if (type.startsWith("video/")) {
				data = MediaStore.Video.Media.DATA;
			} else if (type.startsWith("audio/")) {
				data = MediaStore.Audio.Media.DATA;
			} else {
				return filePath;
			}

		}
		String[] projection = { data };
		ContentResolver content = getContentResolver();
		Cursor cur = content.query(uri, projection, null, null, null);
		if (cur != null) {
			try {
				int column_index = cur.getColumnIndexOrThrow(data);
				if (cur.moveToFirst()) {
					filePath = cur.getString(column_index);
				}
			} finally {
				cur.close();
			}
		}
		return filePath;
	}

	/**
	 * generate folder browser dialog
	 */
	private void showFolderDialog(Intent intent) {
		if (folderDialog == null || !folderDialog.isShowing()) {
			if (folderDialog != null && !folderDialog.isShowing()) {
				folderDialog.show();
			} else {
				folderDialog = new CustomDialog(this);
				View conentView = folderDialog.getContentView();

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = layoutInflater
						.inflate(R.layout.folder_dialog,
								(ViewGroup) conentView
										.findViewById(R.id.custom_dialog_content));
				((TextView) conentView.findViewById(R.id.dialog_title))
						.setText(R.string.text_select_folder);

				currentDirView = (TextView) view
						.findViewById(R.id.tv_view_current_dir);
				currentDirView.setText(currentFolder);

				// Set up adapters
				folderList = (ListView) view.findViewById(R.id.lv_folder);
				folderList.setOnItemClickListener(new FolderItemClickListener(
						this));
				folderAdapter = new FolderListAdapter(this);
				folderList.setAdapter(folderAdapter);
				loadFolder(externalStorageRoot);

				backButton = (Button) view
						.findViewById(R.id.btn_back_to_parent_dir);
				backButton.setOnClickListener(new BackToParentListener(this));

				Button btConfirm = (Button) view.findViewById(R.id.btn_confirm);
				btConfirm.setOnClickListener(new ConfirmFolderListener(this,
						intent));

				Button btCancel = (Button) view.findViewById(R.id.btn_cancel);
				btCancel.setOnClickListener(new CancelFolderListener(this));

				folderDialog.show();
				folderDialog
						.setOnDismissListener(new FolderDismissListener(this));
			}
			// The dialog can be cancelled only at the storage root, so deeper levels must be left
			// with back, confirm or cancel.
			folderDialog
					.setCancelable(currentFolder.equals(externalStorageRoot));
		}
	}

	/**
	 * get all folders from sdcard file path
	 */
	public List getAllFiles2(String filePath) {
		List allFiles = null;

		File file = new File(filePath);
		String[] dirs = file.list(new DirectoryFilter(this));

		if (dirs == null) {
			// Stops the fallback at the root, so an unreadable root cannot recurse forever.
			if (externalStorageRoot.equals(filePath)) {
				allFiles = new ArrayList();
			} else {
				allFiles = getAllFiles2(externalStorageRoot);
			}

		} else {

			allFiles = new ArrayList();

			String temp = null;

			for (String dir : dirs) {
				temp = filePath + File.separator + dir;
				Log.d(LOG_TAG, "getAllFiles(): filePath = " + temp);

				file = new File(temp);
				// Each name is checked again as an existing directory after the filter, and only
				// those pass.
				if (file.exists() && file.isDirectory()) {
					allFiles.add(temp);
				}
			}

			FileNameComparator fnc = new FileNameComparator(this);
			try {
				// A failing comparison is logged and the list keeps its unsorted order.
				sort(allFiles, fnc);
			} catch (Exception e) {
				e.printStackTrace();

				Log.e("FileListAdapter", " compare error : " + e.getMessage());
			}
		}

		return allFiles;
	}

	/**
	 * initial media player
	 */
	private void prepareBeep() {

		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(completionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Sorts in place: the elements are copied to an array, sorted, then written back through a
	 * ListIterator, so callers holding the same list see the new order. For example, [c, a, b]
	 * becomes [a, b, c].
	 */
	public static void sort(List list, Comparator c) {

		Object[] objArray = list.toArray((Object[]) new Object[list.size()]);

		Arrays.sort(objArray, c);

		int i = 0;

		for (ListIterator e = list.listIterator(); e.hasNext();) {
			e.next();

			e.set(objArray[i]);

			i++;
		}
	}

	/**
	 * Video is treated as enabled for media type codes 2 and above.
	 */
	public boolean isVideoEnabled() {
		return (mType >= 2);
	}

	public int getMediaTypeMask() {
		return toCameraMode(mType);
	}

	/**
	 * Maps a media type code to a camera mode mask: 0 and 2 give 1, 1 and 3 give 4, and any other
	 * code gives 5.
	 */
	public static int toCameraMode(int mMediaType) {
		switch (mMediaType) {
		case 0:
		case 2:
			return 1;
		case 1:
		case 3:
			return 4;
		}
		return 5;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_settings_root:
		case R.id.iv_settings:
			startComponent("com.ixvovo.ucam",
					"com.ixvovo.ucam.quickshare.PreferencesActivity");

			break;

		case R.id.layout_infos_root:
		case R.id.iv_infos:
			startComponent("com.ixvovo.ucam",
					"com.ixvovo.ucam.quickshare.HelpInfoActivity");
			break;

		default:
			break;
		}
	}

	/**
	 * clean the resource
	 */
	@Override
	protected void onDestroy() {

		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}

		if (scratchBitmap != null && !scratchBitmap.isRecycled()) {
			scratchBitmap.recycle();
			scratchBitmap = null;
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		super.onDestroy();

	}

	@Override
	public void onDrawerClosed() {
		arrowIcon.setImageResource(R.drawable.btn_arrow_up);
	}

	@Override
	public void onDrawerOpened() {
		arrowIcon.setImageResource(R.drawable.btn_arrow_down);
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
		switch (pos) {
		case 0:
			Intent photoIntent = new Intent();
			photoIntent.setClass(this, ImageAlbumActivity.class);
			photoIntent.putExtra("windowTitle", getString(R.string.text_photo));
			startActivity(photoIntent);
			break;

		case 1:
			Uri videoUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

			if (isVideoEnabled()) {
				videoUri = videoUri.buildUpon()
						.appendQueryParameter("bucketId", null).build();
			}
			Intent videoIntent = new Intent();
			videoIntent.setClass(this, ImageGallery.class);
			videoIntent.setData(videoUri);
			videoIntent.putExtra("windowTitle", getString(R.string.text_video));
			videoIntent.putExtra("mediaTypes", getMediaTypeMask());
			startActivity(videoIntent);
			break;

		case 2:
			Intent mediaIntent = new Intent();
			mediaIntent.setClass(this, AudioFileGalleryActivity.class);
			mediaIntent
					.putExtra("windowTitle", getString(R.string.text_music));
			mediaIntent.putExtra("type", "music");
			startActivity(mediaIntent);
			break;

		case 3:
			Intent audioIntent = new Intent();
			audioIntent.setClass(this, AudioFileGalleryActivity.class);
			audioIntent.putExtra("windowTitle",
					getString(R.string.text_sound_recorder));
			audioIntent.putExtra("type", "audio");
			startActivity(audioIntent);
			break;

		case 4:
			Intent fileIntent = new Intent();
			fileIntent.setClass(this, AudioFileGalleryActivity.class);
			fileIntent.putExtra("windowTitle",
					getString(R.string.text_other_files));
			startActivity(fileIntent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((folderDialog != null) && folderDialog.isShowing()) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				if (!externalStorageRoot.equals(currentFolder)) {
					// Cuts the last path segment, so "/sdcard/DCIM/Camera" becomes "/sdcard/DCIM".
					currentFolder = currentFolder.substring(0,
							currentFolder.lastIndexOf(File.separator));
					loadFolder(currentFolder);
					folderList.setSelection(0);
					currentDirView.setText(currentFolder);

					folderDialog
							.setCancelable(currentFolder
									.equals(externalStorageRoot));
					return true;
				} else if (folderDialog != null) {
					// After closing the dialog, the key is not consumed here and still reaches the
					// home and out-call checks below.
					folderDialog.dismiss();
					restartPreview();
				}
			}
		} else if (drawer.isOpened()) {
			drawer.animateClose();
			onDrawerClosed();
			return false;
		}
		
		// Back on a receive screen not opened by the camera goes to the home screen instead of the
		// previous activity.
		if (!fromOutCall && KeyEvent.KEYCODE_BACK == keyCode
				&& command != null
				&& !command.equals("single_move")) { // return to home from "QRcode Scanner"
			ActivityHelper.returnToHome(mContext);
			return false;
		} else if (fromOutCall && KeyEvent.KEYCODE_BACK == keyCode) {

			// Back on an out-call screen resets the camera's pending mode and the saved camera
			// setting to 0 before the default back handling.
			CameraActivity cameraActivity = Camera.instance;
			if (cameraActivity != null) {
				cameraActivity.pendingMode = 0;
			}
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			CameraConfigHelper.saveCameraSetting(sp, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "entry onPause()...");
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(LOG_TAG, "entry onResume()...");
		CameraUtil.onActivityResume(this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (surfaceReady) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode, so silent and vibrate modes stay quiet.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		prepareBeep();
		vibrate = true;
		setupMenu();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		textAction = prefs.getString("pref_qr_contents_text_key",
				"ask");
		addressAction = prefs.getString(
				"pref_qr_internal_addr_key",
				"ask");
		defaultPath = prefs.getBoolean("pref_qr_default_path_key",
				true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(LOG_TAG, "entry onStop()...");
		if (drawer != null && drawer.isOpened()) {
			drawer.animateClose();
			onDrawerClosed();
		}
	}

	/** Opens the camera on the given surface and creates the decode handler. */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Toast.makeText(this, this.getString(R.string.connect_camera_failed), Toast.LENGTH_SHORT).show();
			finish();
		} catch (RuntimeException e) {
			// the camera could not be opened
			return;
		}
		// Reuses a running handler, so a second call does not start a second decode loop.
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated surface callback from opening the camera twice.
		if (!surfaceReady) {
	        surfaceReady = true;
	        initCamera(holder);
	      }
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
		// camera on a dead surface.
		surfaceReady = false;
	}

	/**
	 * Returns true only when Wi-Fi is switched on. Otherwise it shows the warning dialog, reusing
	 * it if it exists and is hidden, and returns false.
	 */
	protected boolean checkWifiAvailable() {
		if (WifiShareHelper.isWifiEnabled(this)) {
			return true;
		} else if ((wifiWarnDialog != null) && !wifiWarnDialog.isShowing()) {
			wifiWarnDialog.show();
			return false;
		} else {
			wifiWarnDialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.text_wifi_warn_title)
					.setMessage(getString(R.string.text_wifi_warn_message_line1) + "\n\n"
							+ getString(R.string.text_wifi_warn_message_line2))
					.setNeutralButton(R.string.text_multi_select_confirm, new WifiConfirmListener(this))
					.setNegativeButton(R.string.text_multi_select_cancel, new WifiCancelListener(this))
					.create();
			wifiWarnDialog.show();
			return false;
		}

	}
	
}
