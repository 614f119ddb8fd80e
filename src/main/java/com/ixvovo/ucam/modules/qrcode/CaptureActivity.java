/*
 * Hosts a three-tab screen for history, QR code scanning and card editing, where each tab shows a
 * fragment declared in the layout. Decode results and viewfinder calls are passed on to the QR
 * code fragment, and decode results only while its tab is selected. onCreate applies the saved
 * brightness, turns on StrictMode, initialises CameraManager, finds the three fragments and builds
 * the tabs, starting on the QR code tab. The tab listener keeps mIsQRCodeFragment in step with the
 * selected tab and recolours every tab indicator. An idle timer on mHandler shows a toast 110
 * seconds after the last resume or handled touch and finishes the activity 10 seconds later.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.HackZXingResultParser;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.qrcode.camera.CameraManager;
import com.ixvovo.ucam.modules.qrcode.view.ViewfinderView;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;

@SuppressWarnings("deprecation")
public class CaptureActivity extends FragmentActivity {
	protected static final String TAG = "CaptureActivity";
	/**
	 * Message codes for mHandler: TIMEOUT_TO_PROMPT_FINISH shows a toast and schedules
	 * TIMEOUT_FINISH_CAMERA, which ends the activity.
	 */
	public static final int TIMEOUT_FINISH_CAMERA = 1;
	public static final int TIMEOUT_TO_PROMPT_FINISH = 2;//prompt finish
	private TabHost tHost;
	private TabWidget mTabWidget;
	private FragmentManager mFragmentManager;
	/**
	 * Looked up again from the fragment manager each time they are needed, and checked with
	 * instanceof before the matching typed field is used.
	 */
	private Fragment mCardFragContainer, mHistorFragContainer;
	private QRCodeFragment mQRCodeFragment;
	private CardEditFragment mCardEditFragment;
	private HistoryFragment mHistoryFragment;
	/**
	 * True only while the QR code tab is selected; handleDecode drops results when it is false. It
	 * starts true because setup ends on that tab.
	 */
	private boolean mIsQRCodeFragment = true;

	/**
	 * Runs the idle-timeout chain on the main thread. onResume, onPause and onTouchEvent remove
	 * both codes before doing anything else, so only one chain is pending at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case TIMEOUT_FINISH_CAMERA:
					// Hands result code 11 back to the caller before finishing.
					CaptureActivity.this.setResult(11);
					finish();
					break;
				case TIMEOUT_TO_PROMPT_FINISH:
					Toast.makeText(CaptureActivity.this, R.string.timeout_to_finish_camera, Toast.LENGTH_LONG).show();
					// The activity closes 10 s after the toast unless onPause, onResume or a touch
					// removes this message first, so a full idle cycle is 110 + 10 = 120 s.
					mHandler.sendEmptyMessageDelayed(TIMEOUT_FINISH_CAMERA, 10*1000);
					break;
				default:
					break;
			}
		}
	};

	static{
		// Runs once when the class loads, before any instance is created.
		HackZXingResultParser.hack();
	}

	private void setScreenBrightness() {
		//Set screen brightness value which user has performed
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string; when it is missing, "1.0" is parsed. A stored
		// value that is not a number makes Float.parseFloat throw NumberFormatException.
		String brightnessValue = sf.getString("sf_pref_camera_screen_brightness_key", String.valueOf(1.0f));
		CommentUtils.setScreenBrightness(this, Float.parseFloat(brightnessValue));
	}
	
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setScreenBrightness();

        LogUtils.debug(TAG,"entry onCreate()");

        // StrictMode exists from API level 9, so this check keeps older devices from touching it.
        if (Build.VERSION.SDK_INT > 8) {
            try {
                // Disk reads, disk writes and network calls on this thread are only logged, not
                // stopped.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                   .detectDiskReads()
                   .detectDiskWrites()
                   .detectNetwork()
                   .penaltyLog()
                   .build());
                // Leaked SQLite objects are logged and then kill the process, because of
                // penaltyDeath.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                   .detectLeakedSqlLiteObjects()
                   .penaltyLog()
                   .penaltyDeath()
                   .build());
            } catch (Exception e) {
                // A failure while setting the policies is only printed, and creation carries on
                // without them.
                e.printStackTrace();
            }
        }

        // Runs before setContentView, so the camera manager is ready before the layout's fragments
        // are created.
        CameraManager.init(getApplication());
        setContentView(R.layout.qrcode_main_activity);

		//Set screen brightness value which user has performed
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(this);
		String brightnessValue = sf.getString("sf_pref_camera_screen_brightness_key", String.valueOf(1.0f));
		CommentUtils.setScreenBrightness(this, Float.parseFloat(brightnessValue));

		tHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must come before addTab, because this TabHost is not hosted by a TabActivity.
		tHost.setup();

		mFragmentManager = getSupportFragmentManager();

		mTabWidget = tHost.getTabWidget();
        //Get tab fragment content
		mQRCodeFragment = (QRCodeFragment) mFragmentManager
				.findFragmentById(R.id.fragment_qrcode_content);
		// The three fragments come from their layout containers. A field stays null when a
		// container holds no fragment, and the cast throws when the container holds another type.
		mHistoryFragment = (HistoryFragment) mFragmentManager
				.findFragmentById(R.id.fragment_history_content);
		mCardEditFragment = (CardEditFragment) mFragmentManager
				.findFragmentById(R.id.fragment_cardedit_content);

		OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Clears the whole back stack, so fragments pushed while on one tab are gone when
				// another tab is shown.
				mFragmentManager.popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);

				LogUtils.debug(TAG,
						"mFragmentManager.getBackStackEntryCount() onTabChanged= = "
								+ mFragmentManager.getBackStackEntryCount());

                // Change tab.
				if (getString(R.string.qrcode_tab_qrcode).equals(tHost.getCurrentTabTag())) {
					mIsQRCodeFragment = true;
					// Returning to the scan tab restarts the camera preview. Leaving it, in the
					// two branches below, releases the focus tone instead.
					mQRCodeFragment.restartPreview();
				} else if (getString(R.string.qrcode_tab_history).equals(tHost.getCurrentTabTag())) {
					mIsQRCodeFragment = false;
					// Whatever fragment currently fills the history container is fetched, and the
					// history is reloaded only when that fragment is a HistoryFragment.
					mHistorFragContainer = mFragmentManager
							.findFragmentById(R.id.fragment_history_content);
					if (mHistorFragContainer instanceof HistoryFragment) {
						((HistoryFragment) mHistorFragContainer).reloadHistoryItems();
					}
					mQRCodeFragment.releaseFocusTone();
				} else if (getString(R.string.qrcode_tab_card).equals(tHost.getCurrentTabTag())) {
					mIsQRCodeFragment = false;
					mQRCodeFragment.releaseFocusTone();
				}

                //Set the style of title text
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					TextView title = (TextView) mTabWidget.getChildAt(i)
							.findViewById(R.id.title);
                    //Set background image
					ImageView image = (ImageView) mTabWidget.getChildAt(i)
							.findViewById(R.id.image);
					// Works because each tab tag is the same string resource as its title. For
					// example, switching to history makes the history indicator show the select
					// icon with green text, while QR code and card get normal icons and white
					// text.
					if (tabId.equals(title.getText().toString())) {
						if (title
								.getText()
								.toString()
								.equals(CaptureActivity.this.getResources().getString(R.string.qrcode_tab_history))) {
							image.setImageResource(R.drawable.qrcode_tab_history_select);
						} else if (title
								.getText()
								.toString()
								.equals(CaptureActivity.this.getResources().getString(R.string.qrcode_tab_qrcode))) {
							image.setImageResource(R.drawable.qrcode_tab_qrcode_select);
						} else if (title
								.getText()
								.toString()
								.equals(CaptureActivity.this.getResources().getString(R.string.qrcode_tab_card))) {
							image.setImageResource(R.drawable.qrcode_tab_card_select);
						}
						title.setTextColor(CaptureActivity.this.getResources().getColor(R.color.color_select_green));
					} else {
						if (title
								.getText()
								.toString()
								.equals(CaptureActivity.this.getResources().getString(R.string.qrcode_tab_history))) {
							image.setImageResource(R.drawable.qrcode_tab_history_normal);
						} else if (title
								.getText()
								.toString()
								.equals(CaptureActivity.this.getResources().getString(R.string.qrcode_tab_qrcode))) {
							image.setImageResource(R.drawable.qrcode_tab_qrcode_normal);
						} else if (title
								.getText()
								.toString()
								.equals(CaptureActivity.this.getResources().getString(R.string.qrcode_tab_card))) {
							image.setImageResource(R.drawable.qrcode_tab_card_normal);
						}
						title.setTextColor(CaptureActivity.this.getResources().getColor(R.color.white));
					}
				}
			}
		};

		tHost.setOnTabChangedListener(tabChangeListener);

		// Indicators are added in the order history, QR code, card, so their indices are 0, 1 and
		// 2.
		View view = View.inflate(this, R.layout.qrcode_tab_layout, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		image.setImageResource(R.drawable.qrcode_tab_history_selector);
		TextView textview = (TextView) view.findViewById(R.id.title);
		textview.setText(R.string.qrcode_tab_history);
		// The tag is the same string as the title set above. Both the tab listener and
		// onPrepareOptionsMenu compare against it.
		TabSpec tSpecHistory = tHost.newTabSpec(getString(R.string.qrcode_tab_history));
		tSpecHistory.setIndicator(view);
		tSpecHistory.setContent(R.id.fragment_history_content);
		tHost.addTab(tSpecHistory);

		view = View.inflate(this, R.layout.qrcode_tab_layout, null);
		image = (ImageView) view.findViewById(R.id.image);
		image.setImageResource(R.drawable.qrcode_tab_qrcode_selector);
		textview = (TextView) view.findViewById(R.id.title);
		textview.setText(R.string.qrcode_tab_qrcode);
		TabSpec tSpecQRCode = tHost.newTabSpec(getString(R.string.qrcode_tab_qrcode));
		tSpecQRCode.setIndicator(view);
		tSpecQRCode.setContent(R.id.fragment_qrcode_content);
		tHost.addTab(tSpecQRCode);

		view = View.inflate(this, R.layout.qrcode_tab_layout, null);
		image = (ImageView) view.findViewById(R.id.image);
		image.setImageResource(R.drawable.qrcode_tab_card_selector);
		textview = (TextView) view.findViewById(R.id.title);
		textview.setText(R.string.qrcode_tab_card);
		TabSpec tSpecCard = tHost.newTabSpec(getString(R.string.qrcode_tab_card));
		tSpecCard.setIndicator(view);
		tSpecCard.setContent(R.id.fragment_cardedit_content);
		tHost.addTab(tSpecCard);

		mTabWidget.setStripEnabled(false);
		// Index 1 is the QR code tab, so scanning is the first screen shown.
		tHost.setCurrentTab(1);
    }

    @Override
    protected void onResume() {
		// Clearing both codes first means that repeated resumes restart one timer instead of
		// stacking several.
		mHandler.removeMessages(TIMEOUT_FINISH_CAMERA);
		mHandler.removeMessages(TIMEOUT_TO_PROMPT_FINISH);
		mHandler.sendEmptyMessageDelayed(TIMEOUT_TO_PROMPT_FINISH, 110*1000);//prompt after 110s, finish 10s later
        LogUtils.debug(TAG,"entry onResume()");
        // Keep the screen on when scanning is in progress:
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onResume();
    }

    @Override
    protected void onPause() {
		// Cancels the whole chain, so neither the toast nor the finish can fire while the activity
		// is paused.
		mHandler.removeMessages(TIMEOUT_TO_PROMPT_FINISH);
		mHandler.removeMessages(TIMEOUT_FINISH_CAMERA);
        LogUtils.debug(TAG,"entry onResume()");
        // Let the screen turn off again
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onPause();
    }
    
    @Override
    protected void onStop() {
        LogUtils.debug(TAG,"entry onStop()");
        super.onStop();
    }
    
    /**
     * Passes the call to the fragment found in onCreate; before onCreate the field is null and
     * this throws.
     */
    public ViewfinderView getViewfinderView() {
    	return mQRCodeFragment.getViewfinderView();
    }

    public void drawViewfinder() {
    	mQRCodeFragment.drawViewfinder();
    }

    /**
     * Results that arrive while another tab is shown are dropped, not queued.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
    	if(mIsQRCodeFragment) {
    		mQRCodeFragment.handleDecode(obj, barcode);
    	}
    }

    public Handler getHandler() {
        return mQRCodeFragment.getHandler();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // Set OptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item uses its fragment container id as both group id and item id.
        // onPrepareOptionsMenu finds items by that id, and onOptionsItemSelected branches on the
        // group id.
        menu.add(R.id.fragment_history_content, R.id.fragment_history_content, 0, R.string.qrcode_history_clear_text);
        menu.add(R.id.fragment_cardedit_content, R.id.fragment_cardedit_content, 0, R.string.qrcode_show_clear_text);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The same tag comparison as in the tab listener decides which clear item is shown.
        // No item is changed when no branch matches.
        if (getString(R.string.qrcode_tab_qrcode).equals(tHost.getCurrentTabTag())) {
        	menu.findItem(R.id.fragment_history_content).setVisible(false);
        	menu.findItem(R.id.fragment_cardedit_content).setVisible(false);
        } else if (getString(R.string.qrcode_tab_history).equals(tHost.getCurrentTabTag())) {
    		//Menu for clear all history 
			mHistorFragContainer = mFragmentManager.findFragmentById(R.id.fragment_history_content);
			if (mHistorFragContainer instanceof HistoryFragment) {
        		// Shown only when there is something to clear, checked again every time the menu
        		// is prepared.
        		if(mHistoryFragment.hasHistoryItems()) {
					menu.findItem(R.id.fragment_history_content).setVisible(true);
        		} else {
					menu.findItem(R.id.fragment_history_content).setVisible(false);
        		}
			}else {
				menu.findItem(R.id.fragment_history_content).setVisible(false);
			}

			menu.findItem(R.id.fragment_cardedit_content).setVisible(false);
        } else if (getString(R.string.qrcode_tab_card).equals(tHost.getCurrentTabTag())) {
    		//Menu for deleting all items
    		mCardFragContainer = mFragmentManager.findFragmentById(R.id.fragment_cardedit_content);
			if (mCardFragContainer instanceof CardEditFragment) {
        		// Same rule as history: the delete-all item appears only when the card fragment
        		// reports at least one item.
        		if(mCardEditFragment.hasItem()) {
					menu.findItem(R.id.fragment_cardedit_content).setVisible(true);
        		} else {
					menu.findItem(R.id.fragment_cardedit_content).setVisible(false);
        		}
			} else {
				menu.findItem(R.id.fragment_cardedit_content).setVisible(false);
			}
			menu.findItem(R.id.fragment_history_content).setVisible(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
    	LogUtils.debug(TAG, "mFragmentManager.getBackStackEntryCount() =" + mFragmentManager.getBackStackEntryCount());
    	// With two or more entries, one is popped here and one more below. With exactly one entry,
    	// only the pop below runs. With none, popBackStackImmediate returns false and the activity
    	// finishes.
    	if(mFragmentManager.getBackStackEntryCount() > 1) {
    		if (!mFragmentManager.popBackStackImmediate()) {
    			finish();
    		}
    	}
    	if(!mFragmentManager.popBackStackImmediate()) {
    		finish();
    	}
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu selection passes through this confirmation, and nothing is cleared until OK
        // is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qrcode_text_delete_image_title);
        builder.setMessage(R.string.qrcode_text_delete_all_message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// The group id set in onCreateOptionsMenu tells which fragment to clear.
                    	// An item with any other group id only dismisses the dialog.
                    	if (item.getGroupId() == R.id.fragment_history_content) {
                    		mHistoryFragment.clearHistory();
                    	} else if(item.getGroupId() == R.id.fragment_cardedit_content) {
                    		mCardEditFragment.removeShowList();
                    	}
                        dialog.dismiss();
                    }
                });
        // A null listener makes cancel just close the dialog.
        builder.setNegativeButton(R.string.qrcode_cancel, null);
        builder.show();
        return true;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Restarts the 120 s idle cycle. The Activity only receives touches that no view in the
		// window consumed, so taps handled by child views do not reset the timer.
		mHandler.removeMessages(TIMEOUT_TO_PROMPT_FINISH);
		mHandler.removeMessages(TIMEOUT_FINISH_CAMERA);
		mHandler.sendEmptyMessageDelayed(TIMEOUT_TO_PROMPT_FINISH, 110*1000);
		return super.onTouchEvent(event);
	}
}
