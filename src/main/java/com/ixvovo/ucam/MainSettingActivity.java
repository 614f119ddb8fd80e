/*
 * Shows the app's settings menu as a list of rows and routes taps on each row to its action: the
 * resource shop, the startup-screen choice dialog, feedback, rating, about, thanks, update check
 * and advanced settings. Each row gets a pressed look while touched, through a small state machine
 * in onTouch. That state machine shares lastTouchId with a listener on the root layout, so a
 * highlight left by one touch is undone by the next. The startup choice is stored as its displayed
 * string in the preferences from ComboPreferences, then read back into the row label and used to
 * pre-check the dialog. An update check reports back through mHandler, and a banner ad is
 * requested at creation only when a network is up.
 */
package com.ixvovo.ucam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.launcher.settings.CheckVersion;
import com.ixvovo.ucam.launcher.settings.MyFullDialogActivity;
import com.ixvovo.ucam.launcher.settings.UpdateService;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.widget.SettingAdvancedActivity;
import com.ixvovo.ucam.settings.widget.ThanksActivity;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.ixvovo.ucam.update.UpdateManager;
import com.ixvovo.ucam.update.UpdateManagerFactory;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixvovo.ucomm.resourceshop.util.NetworkUtil;
import com.cydelor.loveandpeace.modules.Advertise;
import com.cydelor.loveandpeace.modules.AdvertiseManager;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

/**
 * This is the setting activity.
 */
public class MainSettingActivity extends ActivityBase implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Sets the layout before initControls because every control is found by id in that layout.
	 * initControls must also run before the ad request, because the ad callback writes into
	 * ivBanner, which initControls assigns.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_main_setting);
		initControls();

		initAdvertise();
		// The banner is requested only if a network is up at creation time; nothing in this class
		// asks again later, so a connection made afterwards does not load the banner.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			requestForLoveAndPeaceAdvertise();
		}
	}

	/**
	 * Initialize main setting options.
	 */
	private void initControls() {
		// Set touch event for setting options.
		findViewById(R.id.SettingShopLayout).setOnTouchListener(this);
		findViewById(R.id.SettingBootLayout).setOnTouchListener(this);
		findViewById(R.id.SettingFeedbackLayout).setOnTouchListener(this);
		findViewById(R.id.SettingGradeLayout).setOnTouchListener(this);
		findViewById(R.id.SettingAboutUsLayout).setOnTouchListener(this);
		findViewById(R.id.SettingThanksLayout).setOnTouchListener(this);
		findViewById(R.id.SettingCheckUpdateLayout).setOnTouchListener(this);
		findViewById(R.id.SettingMoreSettingLayout).setOnTouchListener(this);

		// Set click listener for setting options.
		findViewById(R.id.bootImageTitle).setOnClickListener(this);
		findViewById(R.id.SettingShopLayout).setOnClickListener(this);
		findViewById(R.id.SettingBootLayout).setOnClickListener(this);
		findViewById(R.id.SettingFeedbackLayout).setOnClickListener(this);
		findViewById(R.id.SettingGradeLayout).setOnClickListener(this);
		findViewById(R.id.SettingAboutUsLayout).setOnClickListener(this);
		findViewById(R.id.SettingThanksLayout).setOnClickListener(this);
		findViewById(R.id.SettingCheckUpdateLayout).setOnClickListener(this);
		findViewById(R.id.SettingMoreSettingLayout).setOnClickListener(this);
		// The root layout's listener clears whatever row lastTouchId still marks as pressed. This
		// covers touches that end outside a row without an ACTION_UP reaching that row's own
		// listener.
		findViewById(R.id.mainSettingLayout).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Zero means no row is currently shown as pressed, so there is nothing to
						// restore.
						if (lastTouchId != 0) {
							switch (lastTouchId) {
							case R.id.SettingShopLayout: {
								ImageView im = (ImageView) findViewById(R.id.SettingShopImage);
								im.setSelected(false);

								ImageView go = (ImageView) findViewById(R.id.goShop);
								go.setImageResource(R.drawable.go_normal);

								TextView textView = (TextView) findViewById(R.id.SettingShopText);
								textView.setTextColor(Color
										.parseColor("#4b4b4b"));
							}
								break;

							// The boot row swaps its icon resource instead of toggling selection.
							// It also restores the second, lighter colour on its choice label,
							// which the other rows do not have.
							case R.id.SettingBootLayout: {
								ImageView im = (ImageView) findViewById(R.id.SettingBootImage);
								im.setImageResource(R.drawable.icon_home_normal);

								ImageView go = (ImageView) findViewById(R.id.goBoot);
								go.setImageResource(R.drawable.go_normal);

								TextView textView = (TextView) findViewById(R.id.SettingBootText);
								textView.setTextColor(Color
										.parseColor("#4b4b4b"));

								textView = (TextView) findViewById(R.id.SettingBootChoiceText);
								textView.setTextColor(Color
										.parseColor("#A0A0A0"));
							}
								break;

							case R.id.SettingFeedbackLayout: {
								ImageView im = (ImageView) findViewById(R.id.SettingFeedbackImage);
								im.setSelected(false);

								ImageView go = (ImageView) findViewById(R.id.goFeedback);
								go.setImageResource(R.drawable.go_normal);

								TextView textView = (TextView) findViewById(R.id.SettingFeedbackText);
								textView.setTextColor(Color
										.parseColor("#4b4b4b"));
							}
								break;

							case R.id.SettingGradeLayout: {
								ImageView im = (ImageView) findViewById(R.id.SettingGradeImage);
								im.setSelected(false);

								ImageView go = (ImageView) findViewById(R.id.goGrade);
								go.setImageResource(R.drawable.go_normal);

								TextView textView = (TextView) findViewById(R.id.SettingGradeText);
								textView.setTextColor(Color
										.parseColor("#4b4b4b"));
							}
								break;

							case R.id.SettingAboutUsLayout: {
								ImageView im = (ImageView) findViewById(R.id.SettingAboutImage);
								im.setSelected(false);

								ImageView go = (ImageView) findViewById(R.id.goAboutUs);
								go.setImageResource(R.drawable.go_normal);

								TextView textView = (TextView) findViewById(R.id.SettingAboutUsText);
								textView.setTextColor(Color
										.parseColor("#4b4b4b"));
							}
								break;

							case R.id.SettingThanksLayout: {
								ImageView im = (ImageView) findViewById(R.id.SettingThanksImage);
								im.setSelected(false);

								ImageView go = (ImageView) findViewById(R.id.goThanks);
								go.setImageResource(R.drawable.go_normal);

								TextView textView = (TextView) findViewById(R.id.SettingThanksText);
								textView.setTextColor(Color
										.parseColor("#4b4b4b"));
							}
								break;

							case R.id.SettingCheckUpdateLayout: {
								ImageView im = (ImageView) findViewById(R.id.SettingCheckUpdateImage);
								im.setSelected(false);

								ImageView go = (ImageView) findViewById(R.id.goCheckUpdate);
								go.setImageResource(R.drawable.go_normal);

								TextView textView = (TextView) findViewById(R.id.SettingCheckUpdateText);
								textView.setTextColor(Color
										.parseColor("#4b4b4b"));
							}
								break;

							case R.id.SettingMoreSettingLayout: {
								ImageView im = (ImageView) findViewById(R.id.SettingMoreSettingImage);
								im.setSelected(false);

								ImageView go = (ImageView) findViewById(R.id.goMoreSetting);
								go.setImageResource(R.drawable.go_normal);

								TextView textView = (TextView) findViewById(R.id.SettingMoreSettingText);
								textView.setTextColor(Color
										.parseColor("#4b4b4b"));
							}
								break;
							default:
								break;
							}

							// Cleared so the next touch on the root does not restore the same row
							// again.
							lastTouchId = 0;
						}
						// Returning false leaves the event unconsumed, so normal touch handling
						// continues.
						return false;
					}
				});

		// The feedback preferences and their editor are created only once; the feedback click
		// later writes through this editor.
		if (editor == null) {
			mFeedBackPreferences = getSharedPreferences(PREFERENCE_NAME, 0);
			editor = mFeedBackPreferences.edit();
		}

		// Set boot choice text.
		TextView textView = (TextView) findViewById(R.id.SettingBootChoiceText);
		// The label shows the stored startup choice, or the home-choice string if nothing is
		// stored. The stored value is the displayed string itself, which is why showAlterDialog
		// can match the label by equality.
		textView.setText(getPersistValue("pref_camera_startup_screen_key", getResources().getString(R.string.main_settings_boot_choice_home)));
		
		ivBanner = (ImageView) findViewById(R.id.imageView2);
	}

	/**
	 * Preference file written by the feedback branch of onClick; its "dev_reply" flag is reset
	 * there before feedback opens.
	 */
	private static final String PREFERENCE_NAME = "umeng_fb";
	private SharedPreferences mFeedBackPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Id of the row currently drawn as pressed, or 0 for none; onTouch and the root layout
	 * listener both read and write it.
	 */
	private int lastTouchId = 0;

	/**
	 * Dispatches on the clicked view's id. The one Intent is filled in only by the branches that
	 * start an activity.
	 */
	@Override
	public void onClick(View v) {
		final Intent it = new Intent();

		switch (v.getId()) {
		case R.id.bootImageTitle:
			finish();
			break;

		case R.id.SettingShopLayout: {
			// Show shop activity.
			DownloadCenter.openResourceCenter(MainSettingActivity.this, null);
		}
			break;

		case R.id.SettingBootLayout: {
			// Choose a camera image boot from list dialog.

			TextView textView = (TextView) findViewById(R.id.SettingBootChoiceText);
			// Passes the current label text so the dialog can pre-check the matching option.
			showAlterDialog(textView.getText().toString());
		}
			break;

		case R.id.SettingFeedbackLayout: {
			// Show UmengFeedback activity.

			if (isNetworkAvailable(MainSettingActivity.this)) {
				// Clears the "dev_reply" flag and commits it synchronously before the feedback
				// screen opens. This branch checks connectivity with this class's own
				// isNetworkAvailable, which only shows a toast on failure.
				editor.putBoolean("dev_reply", false);
				editor.commit();
				FeedbackAgent agent = new FeedbackAgent(this);
				agent.startFeedbackActivity();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.common_network_error, Toast.LENGTH_SHORT)
						.show();
			}

		}
			break;

		case R.id.SettingGradeLayout:
			// Show score this application.
			if (UiUtils.checkNetworkShowAlert(this)) {
				try {
					NoticeDialog.showLikeAppDialog(MainSettingActivity.this, true);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.SettingAboutUsLayout: {
			// Show about information activity.
			it.setClass(MainSettingActivity.this, MyFullDialogActivity.class);
			// The extra tells MyFullDialogActivity which content to show; its meaning lives in
			// that activity.
			it.putExtra("DIALOG_STUB", 2);
			startActivity(it);
		}
			break;

		case R.id.SettingThanksLayout: {
			// Show thanks list activity.
			it.setClass(MainSettingActivity.this, ThanksActivity.class);
			startActivity(it);
		}
			break;

		case R.id.SettingCheckUpdateLayout: {
			// Show check update UI.
			UpdateManager updateManager = UpdateManagerFactory.getUpdateManager(getApplicationContext());
			// mHandler is handed to the update manager, and results come back as GOTO_UPDATE
			// messages handled below.
			updateManager.checkUpdate(this, mHandler);
		}
			break;

		case R.id.SettingMoreSettingLayout: {
			// Show more setting activity.
			it.setClass(MainSettingActivity.this, SettingAdvancedActivity.class);
			startActivity(it);
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Writes to the ComboPreferences store with a local editor, separate from the umeng_fb editor
	 * field, and uses commit so the value is saved before returning.
	 */
	private void persistStringValue(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }
	
    /**
     * Reads from the same store that persistStringValue writes, so a choice saved in the dialog is
     * what this returns next time.
     */
    private String getPersistValue(String key, String defaultValue) {
        SharedPreferences editor = getSharedPreferences();
        return editor.getString(key, defaultValue);
    }

    /**
     * Fetches the ComboPreferences instance on first use and caches it for later calls.
     */
    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = ComboPreferences.get(MainSettingActivity.this);
        }
        return mSharedPreferences;
    }

    /**
     * One Dialog instance is kept and reused on each opening; its content view and listeners are
     * set up again every time.
     */
    private Dialog mDialog = null;
    private SharedPreferences mSharedPreferences;
	/**
	 * Builds the two-option startup dialog, checks the option whose text equals value, and saves
	 * the tapped option. If value matches neither option, index stays 0, so the home option is
	 * checked. For example, a label left over from another language would show home as selected.
	 */
	private void showAlterDialog(String value) {
		if (mDialog == null) {
			mDialog = new Dialog(MainSettingActivity.this, R.style.Theme_dialog);
		}
		mDialog.setContentView(R.layout.custom_list_dialog);
		mDialog.setCanceledOnTouchOutside(true);

		TextView tiltleView = (TextView) mDialog.findViewById(R.id.dialog_title);
		tiltleView.setText(getResources().getString(R.string.main_settings_boot));
		
		ImageView titleImageView = (ImageView) mDialog.findViewById(R.id.titleImageView1);
		titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.s));

		// Array positions are the list positions: 0 is the home option and 1 the camera option,
		// and the click listener indexes this array directly.
		final String choiceArray[] = new String[2];

		choiceArray[0] = getResources().getString(R.string.main_settings_boot_choice_home);
		choiceArray[1] = getResources().getString(R.string.main_settings_boot_choice_camera);

		ListView listView = (ListView) mDialog.findViewById(R.id.settings_listview);
		// Single-choice mode is what lets setItemChecked below show one option as selected.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setAdapter(new ArrayAdapter<String>(
				MainSettingActivity.this,
				R.layout.custom_alert_dialog_listview_single_choice,
				choiceArray));

		int index = 0;
		for (int i = 0; i < choiceArray.length; i++) {
			if (value.equals(choiceArray[i])) {
				index = i;
				break;
			}
		}
		listView.setItemChecked(index, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Saves the display string itself, not an index, and mirrors it into the row label
				// so the screen and the stored value stay the same without reloading.
				String value = choiceArray[position];
				persistStringValue("pref_camera_startup_screen_key", value);
				TextView textView = (TextView) findViewById(R.id.SettingBootChoiceText);
				textView.setText(choiceArray[position]);

				// Guarded so a dialog already dismissed is not dismissed again.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});

		mDialog.show();

	}

	/**
	 * Message code that the update check sends to mHandler with a String payload.
	 */
	public static final int GOTO_UPDATE = 1;
	/**
	 * Runs on the main thread. For GOTO_UPDATE it splits msg.obj at the first '#': the text before
	 * it is the new version and the text after it is the release notes. For example, "2.1#Fixed
	 * crash" gives newVersion "2.1" and updateinfo "Fixed crash". A payload with no '#' is shown
	 * as a toast as it is.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GOTO_UPDATE: {
				String newVersionTemp = (String) msg.obj;
				int index = newVersionTemp.indexOf("#");
				if (index == -1) {
					Toast.makeText(MainSettingActivity.this, newVersionTemp,
							Toast.LENGTH_SHORT).show();
				} else {
					// Skips the dialog while the activity is finishing, since showing a dialog on
					// a closing window can fail.
					if (!isFinishing()) {
						final String updateinfo = newVersionTemp
								.substring(index + 1,
										newVersionTemp.length());
						final String newVersion = newVersionTemp.substring(0,
								index);
						final SpannableStringBuilder mReleaseListContent = new SpannableStringBuilder(
								updateinfo);
						// Uses the dialog from NoticeDialog and only relabels its confirm and
						// cancel buttons and sets their actions.
						final Dialog dialog = NoticeDialog.showUpdateAlterDialog(MainSettingActivity.this,
								R.string.update_info, mReleaseListContent);
						Button ok = (Button) dialog
								.findViewById(R.id.dialog_text_alert_confirmbutton);
						Button cancel = (Button) dialog
								.findViewById(R.id.dialog_text_alert_cancelbutton);
						ok.setText(R.string.update_ok);
						cancel.setText(R.string.update_cancel);
						ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Starts installing the parsed version with its notes, then closes
								// the prompt.
								installNewVersion(newVersion, updateinfo);
								dialog.dismiss();
							}
						});
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}

				}
				break;
			}
			default:
				break;
			}

		}
	};
	
	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when there is no
	 * ConnectivityManager, when the array is null, or when no network is connected.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Delegates to CheckVersion, passing this activity as the context.
	 */
	public void installNewVersion(String newVersion, String updateinfo) {
		CheckVersion.installNewVersion(this, newVersion, updateinfo);
	}

	/**
	 * Tracks which row looks pressed. Any event other than ACTION_UP on a row not yet highlighted
	 * gives it the pressed look. ACTION_UP sets i to 0. After that, a previously highlighted row
	 * that differs from i is restored, and i becomes the new lastTouchId. Trace: DOWN on Shop
	 * highlights Shop (last = Shop); MOVE on Shop changes nothing; UP restores Shop and sets last
	 * = 0. Returning false lets onClick still fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int i = v.getId();
		// Highlighting is skipped when the row is already the one marked, so repeated MOVE events
		// do not redraw it.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			if (i != lastTouchId) {

				switch (i) {
				case R.id.SettingShopLayout: {
					ImageView im = (ImageView) findViewById(R.id.SettingShopImage);
					im.setSelected(true);

					ImageView go = (ImageView) findViewById(R.id.goShop);
					go.setImageResource(R.drawable.go_pressed);

					TextView textView = (TextView) findViewById(R.id.SettingShopText);
					textView.setTextColor(Color.parseColor("#27A58B"));
				}

					break;

				case R.id.SettingBootLayout: {
					ImageView im = (ImageView) findViewById(R.id.SettingBootImage);
					im.setImageResource(R.drawable.icon_home_pressed);

					ImageView go = (ImageView) findViewById(R.id.goBoot);
					go.setImageResource(R.drawable.go_pressed);

					TextView textView = (TextView) findViewById(R.id.SettingBootText);
					textView.setTextColor(Color.parseColor("#27A58B"));

					textView = (TextView) findViewById(R.id.SettingBootChoiceText);
					textView.setTextColor(Color.parseColor("#27A58B"));
				}
					break;

				case R.id.SettingFeedbackLayout: {
					ImageView im = (ImageView) findViewById(R.id.SettingFeedbackImage);
					im.setSelected(true);

					ImageView go = (ImageView) findViewById(R.id.goFeedback);
					go.setImageResource(R.drawable.go_pressed);

					TextView textView = (TextView) findViewById(R.id.SettingFeedbackText);
					textView.setTextColor(Color.parseColor("#27A58B"));
				}
					break;

				case R.id.SettingGradeLayout: {
					ImageView im = (ImageView) findViewById(R.id.SettingGradeImage);
					im.setSelected(true);

					ImageView go = (ImageView) findViewById(R.id.goGrade);
					go.setImageResource(R.drawable.go_pressed);

					TextView textView = (TextView) findViewById(R.id.SettingGradeText);
					textView.setTextColor(Color.parseColor("#27A58B"));
				}
					break;

				case R.id.SettingAboutUsLayout: {
					ImageView im = (ImageView) findViewById(R.id.SettingAboutImage);
					im.setSelected(true);

					ImageView go = (ImageView) findViewById(R.id.goAboutUs);
					go.setImageResource(R.drawable.go_pressed);

					TextView textView = (TextView) findViewById(R.id.SettingAboutUsText);
					textView.setTextColor(Color.parseColor("#27A58B"));
				}
					break;

				case R.id.SettingThanksLayout: {
					ImageView im = (ImageView) findViewById(R.id.SettingThanksImage);
					im.setSelected(true);

					ImageView go = (ImageView) findViewById(R.id.goThanks);
					go.setImageResource(R.drawable.go_pressed);

					TextView textView = (TextView) findViewById(R.id.SettingThanksText);
					textView.setTextColor(Color.parseColor("#27A58B"));
				}
					break;

				case R.id.SettingCheckUpdateLayout: {
					ImageView im = (ImageView) findViewById(R.id.SettingCheckUpdateImage);
					im.setSelected(true);

					ImageView go = (ImageView) findViewById(R.id.goCheckUpdate);
					go.setImageResource(R.drawable.go_pressed);

					TextView textView = (TextView) findViewById(R.id.SettingCheckUpdateText);
					textView.setTextColor(Color.parseColor("#27A58B"));
				}
					break;

				case R.id.SettingMoreSettingLayout: {
					ImageView im = (ImageView) findViewById(R.id.SettingMoreSettingImage);
					im.setSelected(true);

					ImageView go = (ImageView) findViewById(R.id.goMoreSetting);
					go.setImageResource(R.drawable.go_pressed);

					TextView textView = (TextView) findViewById(R.id.SettingMoreSettingText);
					textView.setTextColor(Color.parseColor("#27A58B"));
				}
					break;
				default:
					break;
				}

			}

		} else {
			// ACTION_UP counts as "no row", so the block below restores the row that was pressed.
			i = 0;
		}

		// Restores the previous row whenever the touch moved to a different row or ended, but only
		// if some row was marked.
		if (i != lastTouchId && lastTouchId != 0) {
			switch (lastTouchId) {
			case R.id.SettingShopLayout: {
				ImageView im = (ImageView) findViewById(R.id.SettingShopImage);
				im.setSelected(false);

				ImageView go = (ImageView) findViewById(R.id.goShop);
				go.setImageResource(R.drawable.go_normal);

				TextView textView = (TextView) findViewById(R.id.SettingShopText);
				textView.setTextColor(Color.parseColor("#4b4b4b"));
			}
				break;

			case R.id.SettingBootLayout: {
				ImageView im = (ImageView) findViewById(R.id.SettingBootImage);
				im.setImageResource(R.drawable.icon_home_normal);

				ImageView go = (ImageView) findViewById(R.id.goBoot);
				go.setImageResource(R.drawable.go_normal);

				TextView textView = (TextView) findViewById(R.id.SettingBootText);
				textView.setTextColor(Color.parseColor("#4b4b4b"));

				textView = (TextView) findViewById(R.id.SettingBootChoiceText);
				textView.setTextColor(Color.parseColor("#A0A0A0"));
			}
				break;

			case R.id.SettingFeedbackLayout: {
				ImageView im = (ImageView) findViewById(R.id.SettingFeedbackImage);
				im.setSelected(false);

				ImageView go = (ImageView) findViewById(R.id.goFeedback);
				go.setImageResource(R.drawable.go_normal);

				TextView textView = (TextView) findViewById(R.id.SettingFeedbackText);
				textView.setTextColor(Color.parseColor("#4b4b4b"));
			}
				break;

			case R.id.SettingGradeLayout: {
				ImageView im = (ImageView) findViewById(R.id.SettingGradeImage);
				im.setSelected(false);

				ImageView go = (ImageView) findViewById(R.id.goGrade);
				go.setImageResource(R.drawable.go_normal);

				TextView textView = (TextView) findViewById(R.id.SettingGradeText);
				textView.setTextColor(Color.parseColor("#4b4b4b"));
			}
				break;

			case R.id.SettingAboutUsLayout: {
				ImageView im = (ImageView) findViewById(R.id.SettingAboutImage);
				im.setSelected(false);

				ImageView go = (ImageView) findViewById(R.id.goAboutUs);
				go.setImageResource(R.drawable.go_normal);

				TextView textView = (TextView) findViewById(R.id.SettingAboutUsText);
				textView.setTextColor(Color.parseColor("#4b4b4b"));
			}
				break;

			case R.id.SettingThanksLayout: {
				ImageView im = (ImageView) findViewById(R.id.SettingThanksImage);
				im.setSelected(false);

				ImageView go = (ImageView) findViewById(R.id.goThanks);
				go.setImageResource(R.drawable.go_normal);

				TextView textView = (TextView) findViewById(R.id.SettingThanksText);
				textView.setTextColor(Color.parseColor("#4b4b4b"));
			}
				break;

			case R.id.SettingCheckUpdateLayout: {
				ImageView im = (ImageView) findViewById(R.id.SettingCheckUpdateImage);
				im.setSelected(false);

				ImageView go = (ImageView) findViewById(R.id.goCheckUpdate);
				go.setImageResource(R.drawable.go_normal);

				TextView textView = (TextView) findViewById(R.id.SettingCheckUpdateText);
				textView.setTextColor(Color.parseColor("#4b4b4b"));
			}
				break;

			case R.id.SettingMoreSettingLayout: {
				ImageView im = (ImageView) findViewById(R.id.SettingMoreSettingImage);
				im.setSelected(false);

				ImageView go = (ImageView) findViewById(R.id.goMoreSetting);
				go.setImageResource(R.drawable.go_normal);

				TextView textView = (TextView) findViewById(R.id.SettingMoreSettingText);
				textView.setTextColor(Color.parseColor("#4b4b4b"));
			}
				break;
			default:
				break;
			}
		}

		// Debug log of the action code and the row marked before this event is recorded.
		Log.d("ontouch", event.getAction() + " lastTouchId:" + lastTouchId);

		// Records the row now shown as pressed, or 0 after ACTION_UP.
		lastTouchId = i;
		return false;
	}

	/**
	 * Gets the shared AdvertiseManager and calls recycle on it. This must run before
	 * requestForLoveAndPeaceAdvertise, which dereferences mAdvertiseManager.
	 */
	private void initAdvertise() {
		mAdvertiseManager = AdvertiseManager.getInstance(getApplicationContext());
		mAdvertiseManager.recycle();
	}
	
	private void requestForLoveAndPeaceAdvertise() {
		// The ad is requested only when the AdvertiseUtil check passes; otherwise the banner view
		// is left as the layout defines it.
		if (AdvertiseUtil.getInstance(this.getApplicationContext()).isLoveAndPeaceNotInBlackList()) {			
			mAdvertiseManager.getAdvertise(BANNER_AD_CODE,
					R.id.imageView2, new AdvertiseManager.AdvertiseGetListener() {
				
						@Override
						public void OnAdvertiseGet(final Advertise advertise,
								int viewId) {
							// A null advertise leaves the banner untouched, with no image and no
							// click action.
							if (advertise != null) {
								ivBanner.setImageBitmap(advertise.getImage());
								ivBanner.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The click is reported to the manager first, and then the
										// ad's own action starts with this activity as context.
										mAdvertiseManager.handleClick(advertise);
										advertise.startAction(MainSettingActivity.this);
								}
							});
						}					
					}
				});
		}
	}

	/**
	 * Ad code passed to getAdvertise along with the banner view's id.
	 */
	private int BANNER_AD_CODE = 100026;
	/**
	 * Banner view assigned in initControls and filled in by the ad callback.
	 */
	private ImageView ivBanner;
	private AdvertiseManager mAdvertiseManager;
}
