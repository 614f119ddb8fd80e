package com.ixvovo.ucam.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.mediaprovider.MediaProvider;
import com.ixvovo.ucam.net.HostSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The host's part in starting the app (README: "Run"): a phone with a back and a front camera and
 * volume keys, mounted storage with free space and the media provider, the app's servers on this
 * machine; then the launcher activity found through the PackageManager, or the component given with
 * -Dstart.component (extras as -Dstart.extras=key=value,...), and every activity started after it.
 * Each screen shown is written to target/screens/. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class Start {

	@Test
	public void start() throws Exception {
		// Runs first: the Application is made lazily, at the first getApplication, which comes
		// after phone() has set the server URL.
		LocalServer server = phone();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String component = System.getProperty("start.component", "");
		if (component.length() == 0) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			// The first launcher match; with none, get(0) throws.
			component = found.get(0).activityInfo.name;
		}
		// Joined with the app's package, so start.component must be a full class name, as
		// Class.forName below needs too.
		intent.setComponent(new ComponentName(app, component));
		// The empty default splits to one empty string, which has no '=' and is skipped; only the
		// first '=' splits, so a value may hold more.
		for (String pair : System.getProperty("start.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				putExtra(intent, pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		File screens = new File("target/screens");
		screens.mkdirs();
		// At most eight screens; stops sooner once an activity starts none inside the app.
		for (int n = 1; intent != null && n <= 8; n++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("ran: " + activity.getClass().getName());
			// Files named n-SimpleName.png sort in the order shown; a later run overwrites them.
			screenshot(activity, new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"));
			intent = shadowOf(activity).getNextStartedActivity();
			// Intents with no component go outside the app; they are logged and skipped for the
			// next one.
			while (intent != null && intent.getComponent() == null) {
				System.out.println("started outside the app: " + intent);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		server.stop();
	}

	/**
	 * A phone as the app expects it: a back and a front camera, volume keys, mounted storage with
	 * free space, the media provider, a media player that plays its files; and the app's servers on
	 * this machine. Call before the Application starts.
	 */
	public static LocalServer phone() throws Exception {
		File data = new File("stubs/data");
		LocalServer server = new LocalServer(data.isDirectory() ? data : new File("target/server-data"));
		System.setProperty(HostSetting.PROPERTY, server.baseUrl());
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// 90 and 270, the usual mounting of a portrait phone's back and front sensors.
		back.orientation = 90;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		// Authority "media", the one MediaStore's content Uris use, so the app's MediaStore calls
		// reach MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// the media player plays a file that is there (the one a video row names), as a phone's does
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String path = Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource")).getPath();
			return path != null && new File(path).isFile() ? new ShadowMediaPlayer.MediaInfo() : null;
		});
		InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
		shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(KeyCharacterMap.VIRTUAL_KEYBOARD).build());
		shadowOf(input).addInputDeviceKeys(KeyCharacterMap.VIRTUAL_KEYBOARD,
				new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN});
		return server;
	}

	private static void putExtra(Intent intent, String key, String value) {
		// Whole numbers become int extras, and one out of int range fails in parseInt; "1.5" or
		// "TRUE" stay Strings.
		if (value.matches("-?\\d+")) {
			intent.putExtra(key, Integer.parseInt(value));
		} else if (value.equals("true") || value.equals("false")) {
			intent.putExtra(key, Boolean.parseBoolean(value));
		} else {
			intent.putExtra(key, value);
		}
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
