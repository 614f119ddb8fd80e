/*
 * Shows one decoded QR code result and offers four actions on it. onCreateView takes the Result
 * from the static hand-off field, clearing it, or rebuilds it from saved text, parses it with
 * ZXing's ResultParser, and fills the title and text box by result type. It then attaches one
 * type-specific listener to all four buttons. Each listener picks an action by button id, sends it
 * to ResultHandler, the clipboard or a share intent, and then removes the fragment. Removal runs
 * onDestroyView, which restarts the preview of a QRCodeFragment in the content container.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.modules.qrcode.encode.ResultHandler;
import com.ixvovo.ucam.utils.LogUtils;

public class ResultFragment extends Fragment {

    protected static final String TAG = "ResultFragment";
    /**
     * Bundle key for the raw result text; written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String KEY_RESULT_TEXT = "qrcode_result_text";

	private EditText mEditText;
	private Result mResult;
	private TextView mTitle;
	/**
	 * One-shot hand-off: whatever is stored here before the view is built is moved into mResult
	 * and reset to null, so a later view creation does not reuse it.
	 */
	public static Result result=null;
	private ResultHandler mResultHandler;
	private Button add_contact_btn;
	private Button forward_mail_btn;
	private Button copy_content_btn;
	private Button share_btn;
	private AddressBookParsedResult mAddressResult;
	private URIParsedResult mUriResult;
	private EmailAddressParsedResult mEmailAddressResult;
	/**
	 * Only set in the default (plain text) branch; TextOnClickListener sends this decoded string
	 * rather than the text box contents.
	 */
	private String qrContentStr;
	private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.debug(TAG, "entry onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "entry onCreate()");
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "entry onCreateView()");
		View resultView = inflater.inflate(R.layout.qrcode_result_fragment, container, false);
		mEditText = (EditText) resultView.findViewById(R.id.qrcode_result_text);
		// Only on this one model, the text box height is forced to 350 pixels.
		if ("HTC_Flyer_P512".equals(Models.getModel())) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
			layoutParams.height = 350;
			mEditText.setLayoutParams(layoutParams);
		}
		mTitle = (TextView) resultView.findViewById(R.id.qrcode_result_topmsg);

		add_contact_btn = (Button) resultView.findViewById(R.id.qrcode_add_contact_button);

		forward_mail_btn = (Button) resultView.findViewById(R.id.qrcode_forward_mail_button);

		copy_content_btn = (Button) resultView.findViewById(R.id.qrcode_copy_content_button);

		share_btn = (Button) resultView.findViewById(R.id.qrcode_share_button);
		
		LinearLayout qrcode_result_ll = (LinearLayout) resultView.findViewById(R.id.qrcode_result_ll);
		qrcode_result_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                LogUtils.debug(TAG, "qrcode_card_edit_ll.setOnClickListener");
			}
		});
		
		// A fresh hand-off wins over saved state; if there is neither, an mResult kept from an
		// earlier view of the same instance is used.
		if (result != null) {
			mResult = result;
			result = null;
		} else if (mResult == null && savedInstanceState != null) {
			String savedText = savedInstanceState.getString(KEY_RESULT_TEXT);
			if (savedText != null) {
				// Only the text survives a restore; raw bytes, result points and barcode format
				// are passed as null.
				mResult = new Result(savedText, null, null, null);
			}
		}
		
		mActivity = getActivity();
		// mResult must be non-null here, from the hand-off, an earlier view or the saved state.
		ParsedResult mParsedResult = ResultParser.parseResult(mResult);

		// The handler is bound to this activity and parsed result; every listener below calls into
		// it.
		mResultHandler = new ResultHandler(mActivity, mParsedResult);
		
		String buf = "";
		// Each branch stores the typed result in the field its listener reads, so a listener
		// depends on the branch that installed it.
		switch (mParsedResult.getType()) {
		case ADDRESSBOOK:
			mAddressResult = (AddressBookParsedResult) mParsedResult;
			buf = mResultHandler.getDisplayContents().toString();
			mTitle.setText(R.string.qrcode_process_Contact);
			mEditText.setText(buf);
			setOnClickListenerForButtons(new ContactOnClickListener());
			break;
		case EMAIL_ADDRESS:
			mEmailAddressResult = (EmailAddressParsedResult) mParsedResult;
			buf = mResultHandler.getDisplayContents().toString();
			mTitle.setText(R.string.qrcode_process_Email);
			mEditText.setText(buf);
			setOnClickListenerForButtons(new EmailOnClickListener());
			break;
		case URI:
			mUriResult = (URIParsedResult) mParsedResult;
			buf = mResultHandler.getDisplayContents().toString();
			mTitle.setText(R.string.qrcode_process_URL);
			mEditText.setText(buf);
			// The button ids stay the same, so URIOnClickListener still switches on the
			// add-contact and forward-mail ids even though they now read "open browser" and
			// "forward message".
			add_contact_btn.setText(mActivity.getString(R.string.qrcode_open_browser));
			forward_mail_btn.setText(mActivity.getString(R.string.qrcode_forward_msg));
			setOnClickListenerForButtons(new URIOnClickListener());
			break;
		default:
			// Covers every parsed type not listed above; the text is passed through
			// parseStrCharset before it is shown and sent.
			qrContentStr = ResultHandler.parseStrCharset(mResult.getText());
			mEditText.setText(qrContentStr);
			mTitle.setText(R.string.qrcode_process_Text);
			add_contact_btn.setText(mActivity.getString(R.string.qrcode_forward_msg));
			setOnClickListenerForButtons(new TextOnClickListener());
			break;
		}		
		
		return resultView;
	}

	/**
	 * All four buttons share one listener, which tells them apart by view id.
	 */
	private void setOnClickListenerForButtons(OnClickListener l) {
		add_contact_btn.setOnClickListener(l);
		forward_mail_btn.setOnClickListener(l);
		copy_content_btn.setOnClickListener(l);
		share_btn.setOnClickListener(l);
	}

	/**
	 * remove ResultFragment
	 */
	private void dismissFragment() {
		// The removal is committed asynchronously; once it runs, onDestroyView restarts the
		// scanner preview.
		getFragmentManager().beginTransaction().remove(this).commit();
	}
	
	private void clip() {
		ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the current text box contents, so user edits are included.
		clip.setText(mEditText.getText().toString());
	}
	
	private void share() {
        // Sends the current text box text as plain text with an empty subject; if no activity can
        // take it, a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, mEditText.getText().toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent.createChooser(intent, "share");
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.qrcode_encode_msg_intent_failed, Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * onClick call on this,parse the overwriting results of qrcode and do according operation.
	 */
	class TextOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Here the add-contact button carries the "forward message" label, so it shares by
			// SMS; whichever id matched, the fragment is dismissed afterwards.
			switch(v.getId()) {
			case R.id.qrcode_add_contact_button:
				mResultHandler.shareBySMS(qrContentStr);
				break;
			case R.id.qrcode_forward_mail_button:
				mResultHandler.shareByEmail(qrContentStr);
				break;
			case R.id.qrcode_copy_content_button:
				clip();
				break;
			case R.id.qrcode_share_button:
				share();
				break;
			}
			dismissFragment();
		}
	}

	/**
	 * onClick call on this,parse the overwriting results of qrcode and do according operation.
	 */
	class URIOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {			
			// The URI is read on every click, even for buttons that do not use it.
			String uri = mUriResult.getURI();
			switch (v.getId()) {
			case R.id.qrcode_add_contact_button:
				mResultHandler.openURL(uri);
				break;
			case R.id.qrcode_forward_mail_button:
				if (mEditText!= null && mEditText.getText() != null) {
					// The SMS body is the text box contents, which may have been edited, not the
					// parsed URI.
					mResultHandler.shareBySMS(mEditText.getText().toString());
				}
				break;
			case R.id.qrcode_copy_content_button:
				clip();
				break;
			case R.id.qrcode_share_button:
				share();
				break;
			}
			dismissFragment();
		}
	}

	/**
	 * onClick call on this,parse the overwriting results of qrcode and do according operation.
	 */
	class EmailOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qrcode_add_contact_button:
				if (mEmailAddressResult != null) {
					// Wraps the single parsed address in a one-element array for the contact
					// insert.
					String	emailArray[] = { mEmailAddressResult.getEmailAddress() };
					mResultHandler.addEmailOnlyContact(emailArray, null);
				}
				break;
			case R.id.qrcode_forward_mail_button:
				// Composes a mail using the mailto URI together with the address, subject and body
				// parsed from the code.
				mResultHandler.sendEmailFromUri(mEmailAddressResult.getMailtoURI(),
												mEmailAddressResult.getEmailAddress(),
												mEmailAddressResult.getSubject(),
												mEmailAddressResult.getBody());
				break;
			case R.id.qrcode_copy_content_button:
				clip();
				break;
			case R.id.qrcode_share_button:
				share();
				break;
			}
			dismissFragment();
		}
	}

	/**
	 * onClick call on this,parse the overwriting results of qrcode and do according operation.
	 */
	class ContactOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.qrcode_add_contact_button:
				if (mAddressResult != null) {
			    	// Only the first postal address and its type are passed on; each stays null
			    	// when its array is missing or empty.
			    	String buf1 = null;
			        String[] Addresses = mAddressResult.getAddresses();
			        if (Addresses != null && Addresses.length >= 1) {
			        	buf1 = Addresses[0];
			        }
			        String buf2 = null;
			        String[] AddressesType = mAddressResult.getAddressTypes();
			        if (AddressesType != null && AddressesType.length >= 1) {
			        	buf2 = AddressesType[0];
			        }
					// The first URL is taken only when the URL array is non-null.
					mResultHandler.addContact(mAddressResult.getNames(), mAddressResult.getPronunciation(),
	                        				  mAddressResult.getPhoneNumbers(), mAddressResult.getPhoneTypes(),
	                        				  mAddressResult.getEmails(), mAddressResult.getEmailTypes(),
	                        				  mAddressResult.getNote(), mAddressResult.getInstantMessenger(), 
	                        				  buf1, buf2, mAddressResult.getOrg(), mAddressResult.getTitle(), 
	                        				  mAddressResult.getURLs() != null ? mAddressResult.getURLs()[0] : null, mAddressResult.getBirthday());
				}
				break;
			case R.id.qrcode_forward_mail_button:
				// With no first e-mail address, the whole parsed contact is shared as an e-mail
				// body; otherwise a mail is composed to that first address.
				if (mAddressResult.getEmails() == null || mAddressResult.getEmails()[0] == null) {
					mResultHandler.shareByEmail(mAddressResult.toString());
				} else {
					mResultHandler.sendEmail(mAddressResult.getEmails()[0], null, null);
				}
				break;
			case R.id.qrcode_copy_content_button:
				clip();
				break;
			case R.id.qrcode_share_button:
				share();
				break;
			}
			dismissFragment();
		}
	}

	
	
    interface FailCallback {
        void onFail();
    }
    
    /**
     * Holds the callback given to setFailCallback; each call replaces it.
     */
    private FailCallback mFailCallback;

    public void setFailCallback(FailCallback c) {
        mFailCallback = c;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "entry onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the text is saved, matching the text-only restore in onCreateView.
        if (mResult != null) {
            outState.putString(KEY_RESULT_TEXT, mResult.getText());
        }
    }

    @Override
    public void onDestroyView() {
		// Before the view goes away, a QRCodeFragment in the content container has its preview
		// restarted so scanning resumes.
		Fragment mQrcodeFragContainer = getFragmentManager().findFragmentById(R.id.fragment_qrcode_content);
		if (mQrcodeFragContainer instanceof QRCodeFragment) {
			((QRCodeFragment) mQrcodeFragContainer).restartPreview();
		}
        super.onDestroyView();
    }
}
