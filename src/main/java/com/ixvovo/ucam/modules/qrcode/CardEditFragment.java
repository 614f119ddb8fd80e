/*
 * Builds QR code text from typed input or a picked contact, saves it as a card through
 * QRCodeCardDao, and opens an EncodeFragment to show it. A picked contact is read from the
 * contacts provider into a Bundle. That Bundle goes to one of two contact encoders, chosen by
 * build variant. The encoder's two strings land in contents (the payload) and displayContents (the
 * readable text), and the save button later compares the edit box against displayContents. Saved
 * cards are listed through CardItemAdapter. Tapping a row or saving detaches this fragment and
 * adds an EncodeFragment in fragment_cardedit_content on the back stack. onCreate must run before
 * onCreateView, because the adapter and dao it creates are used there.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.qrcode.encode.CommonContactEncoder;
import com.ixvovo.ucam.modules.qrcode.encode.Contents;
import com.ixvovo.ucam.modules.qrcode.encode.MECARDContactEncoder;
import com.ixvovo.ucam.variant.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

@SuppressLint("ValidFragment")
public class CardEditFragment extends Fragment {
	private static final String TAG = "CardEditFragment";

	private ListView card_listview;
	private CardItemAdapter mAdapter;
	/**
	 * Enables the save button only while the edit box holds at least one character.
	 */
	private final TextWatcher mTextWatcher;
	private EditText qrcodeContent;
	/**
	 * The QR payload: either the last encoded contact or the last typed text that was saved.
	 */
	private String contents;
	/**
	 * The readable form returned by the encoder; it stays null until a contact has been encoded.
	 */
	private String displayContents;

	private Context mContext;

	private CardFragment mCardFragment;
	private FragmentManager mFragmentManager;
	private QRCodeCardDao mDao;
	private ImageButton mCard_edit_save_btn;
	private static final int PICK_CONTACT = 1;

	public CardEditFragment() {
		this.mContext = null;
		this.mTextWatcher = new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void afterTextChanged(Editable s) {
				// mCard_edit_save_btn is assigned in onCreateView before this watcher is
				// registered, so it is set by the time text changes.
				mCard_edit_save_btn.setEnabled(qrcodeContent.getText().length() != 0);
			}
		};
	}

	/**
	 * Used when the editor is opened from a CardFragment, which cancel attaches again. Framework
	 * re-creation only uses the no-arg constructor, so after that mCardFragment is null.
	 */
	public CardEditFragment(CardFragment fragment) {
		this.mContext = null;
		this.mTextWatcher = new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void afterTextChanged(Editable s) {
				mCard_edit_save_btn.setEnabled(qrcodeContent.getText().length() != 0);
			}
		};
		mCardFragment = fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mDao = new QRCodeCardDao(getActivity());
		mAdapter = new CardItemAdapter(mContext, mDao);
		mFragmentManager = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View qrcodeCardEditView = inflater.inflate(
				R.layout.qrcode_card_edit_fragment, container, false);
		card_listview = (ListView) qrcodeCardEditView
				.findViewById(R.id.qrcode_card_listview);
		card_listview.setAdapter(mAdapter);
		card_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemClick");

				// The row's stored content becomes the payload, and its first line becomes the
				// caption.
				String contents = mAdapter.getItem(position).getContent();
				String subDisplay = mAdapter.getSubDisplay(position);

				EncodeFragment fragment = new EncodeFragment();
				Bundle args = new Bundle();
				args.putString("contents", contents);
				args.putString("subDisplay", subDisplay);
				fragment.setArguments(args);

				// Detaching rather than removing keeps this fragment in the manager, so going back
				// restores it.
				mFragmentManager
						.beginTransaction().detach(CardEditFragment.this)
						.add(R.id.fragment_cardedit_content, fragment)
						.addToBackStack(null).commit();
			}
		});
		RelativeLayout card_edit_btn = (RelativeLayout) qrcodeCardEditView.findViewById(R.id.qrcode_card_edit_get_rl);
		ImageButton card_edit_cancel_btn = (ImageButton) qrcodeCardEditView.findViewById(R.id.qrcode_card_edit_cancle_btn);
		mCard_edit_save_btn = (ImageButton) qrcodeCardEditView.findViewById(R.id.qrcode_card_edit_save_btn);
		// Starts disabled because the edit box is empty when the view is created.
		mCard_edit_save_btn.setEnabled(false);
		qrcodeContent = (EditText) qrcodeCardEditView.findViewById(R.id.qrcode_card_edit_text);
		qrcodeContent.addTextChangedListener(this.mTextWatcher);
		LinearLayout qrcode_card_edit_ll = (LinearLayout) qrcodeCardEditView.findViewById(R.id.qrcode_card_edit_ll);
		
		qrcode_card_edit_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG,"qrcode_card_edit_ll.setOnClickListener");
			}
		});
		

		card_edit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "card_edit_btn.setOnClickListener");

				try {
					// 启动联系人程序
					Intent intent = new Intent(Intent.ACTION_PICK,
							Contacts.CONTENT_URI);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					// The chosen contact comes back in onActivityResult under PICK_CONTACT.
					startActivityForResult(intent, PICK_CONTACT);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(CardEditFragment.this.getActivity(), R.string.text_activity_is_not_found, Toast.LENGTH_LONG).show();
				}
			}
		});
		card_edit_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "card_edit_cancel_btn.setOnClickListener");
				// mCardFragment is set only by the one-argument constructor.
				if (mCardFragment != null) {
					getFragmentManager().beginTransaction()
							.remove(CardEditFragment.this)
							.attach(mCardFragment).commit();
				} else {
					// The card tab's own editor (no CardFragment under it) just drops the text.
					qrcodeContent.setText("");
				}
				hideInputMethod();
			}
		});
		mCard_edit_save_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "card_edit_save_btn.setOnClickListener");
						String content = qrcodeContent.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							// The encoded payload is kept only if the box still holds exactly the
							// encoder's display text. For example, saving a picked contact
							// unchanged stores (contents, displayContents), but adding one
							// character stores (typed text, null).
							if (contents != null && content.equals(displayContents)) {
								mDao.insert(contents, displayContents);
							} else {
								contents = content;
								mDao.insert(contents, null);
							}
							reloadItems();
							hideInputMethod();
						}
						
						// The caption is the first line of displayContents, or of contents when
						// there is no display text. For example, "Ann\n555" gives "Ann", while a
						// string that begins with a newline is kept whole.
						String subDispaly;
						String dispaly = displayContents;
						if (dispaly != null) {
							int length = dispaly.indexOf("\n");
							if (length > 0) {
								subDispaly = dispaly.substring(0, length);
							} else {
								subDispaly = dispaly;
							}
						} else {
							String content1 = contents;
							int length = content1.indexOf("\n");
							if (length > 0) {
								subDispaly = content1.substring(0, length);
							} else {
								subDispaly = content1;
							}
						}
						
						EncodeFragment fragment = new EncodeFragment();
						Bundle args = new Bundle();
						args.putString("contents", contents);
						args.putString("subDisplay", subDispaly);
						fragment.setArguments(args);
						getFragmentManager().beginTransaction()
								.detach(CardEditFragment.this)
								.add(R.id.fragment_cardedit_content, fragment)
								.addToBackStack(null).commit();
					}
				});

		return qrcodeCardEditView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled picks are ignored, and the edit box keeps its text.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PICK_CONTACT:
				showContactAsBarcode(intent.getData());
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Reads the contact's main row, then its phone, postal and email rows by CONTACT_ID, into a
	 * Bundle. It then encodes that Bundle and fills the edit box with the readable result.
	 */
	private void showContactAsBarcode(Uri contactUri) {
		 
        Log.i(TAG, "Showing contact URI as barcode: " + contactUri); 
 
        if (contactUri == null) {
            return;
        }
        
        ContentResolver resolver = getActivity().getContentResolver();

		Bundle bundle = new Bundle();
		Cursor cursor;
		// If the query fails or returns no rows, the method returns quietly and the box is left
		// unchanged.
		try {
			cursor = resolver.query(contactUri, null, null, null, null);
		} catch (IllegalArgumentException e) {
			return;
		} catch (SecurityException e) {
			return;
		}
		if (cursor == null) {
			return;
		}

		String id;
		String name;
		String nickName;
		boolean hasPhone;
		// Only the first row is used, and the finally block closes the cursor even on the early
		// return.
		try {
			if (!cursor.moveToFirst()) {
				return;
			}
			id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			nickName = cursor.getString(cursor.getColumnIndex(Contacts.PHONETIC_NAME));
			hasPhone = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) > 0;
		} finally {
			cursor.close();
		}

		// A name is stored only if it is non-empty, while a phonetic name is stored whenever it is
		// non-null.
		if (name != null && name.length() > 0) {
			bundle.putString(ContactsContract.Intents.Insert.NAME,
					massageContactData(name));
		}
		if (nickName != null) {
			bundle.putString(ContactsContract.Intents.Insert.PHONETIC_NAME,
					massageContactData(nickName));
		}

		if (hasPhone) {
			// 获取联系人的号码
			Cursor phonesCursor = resolver.query(Phone.CONTENT_URI,
					null, Phone.CONTACT_ID + "=" + id, null, null);
			if (phonesCursor != null) {
				try {
					int phoneIndex = phonesCursor.getColumnIndex(Phone.NUMBER);
					
					int foundPos = 0;
					// At most PHONE_KEYS.length numbers are taken, in cursor order. foundPos also
					// advances past blank numbers, so a blank leaves its slot unset.
					while (phonesCursor.moveToNext() && foundPos < Contents.PHONE_KEYS.length) {
						String number = phonesCursor.getString(phoneIndex);
						if (number != null && number.length() > 0) {
							bundle.putString(Contents.PHONE_KEYS[foundPos],
									massageContactData(number));
						}
						foundPos++;
					}
				} finally {
					phonesCursor.close();
				}
			}
		}

		// 获取联系人的通信地址
		Cursor postalCursor = resolver.query(
				StructuredPostal.CONTENT_URI, null,
				StructuredPostal.CONTACT_ID + "=" + id, null, null);
		if (postalCursor != null) {
			try {
				// Only the first postal address is used.
				if (postalCursor.moveToNext()) {
					String postal = postalCursor
							.getString(postalCursor
									.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
					
					if (postal != null && postal.length() > 0) {
						bundle.putString(ContactsContract.Intents.Insert.POSTAL,
								massageContactData(postal));
					}
				}
			} finally {
				postalCursor.close();
			}
		}

		// 获取联系人的邮箱
		Cursor emailCursor = resolver.query(
				CommonDataKinds.Email.CONTENT_URI, null,
				CommonDataKinds.Email.CONTACT_ID + "="
						+ id, null, null);
		if (emailCursor != null) {
			try {

				int foundPos = 0;
				int emailIndex = emailCursor.getColumnIndex(CommonDataKinds.Email.DATA);
				// Emails follow the same slot rule as phones, capped at EMAIL_KEYS.length.
				while (emailCursor.moveToNext() && foundPos < Contents.EMAIL_KEYS.length) {
					String email = emailCursor.getString(emailIndex);
					if (email != null && email.length() > 0) {
						bundle.putString(Contents.EMAIL_KEYS[foundPos],
								massageContactData(email));

					}
					foundPos++;
				}
			} finally {
				emailCursor.close();
			}
		}
		
		// If the encoder returns an empty display text, contents and displayContents keep their
		// earlier values, and the box shows those.
		bundleToDsipaly(bundle);
		
		qrcodeContent.setText(displayContents);
    }

	/**
	 * Reads the Bundle back into lists in key order, with null for any empty slot. COMPANY,
	 * "URL_KEY" and "NOTE_KEY" are never put by showContactAsBarcode, so they are null here. In
	 * the returned array, index 0 is the payload and index 1 is the readable text.
	 */
	private void bundleToDsipaly(Bundle bundle) {
		String name = bundle.getString(ContactsContract.Intents.Insert.NAME);
		String nickName = bundle.getString(ContactsContract.Intents.Insert.PHONETIC_NAME);
		String organization = bundle.getString(ContactsContract.Intents.Insert.COMPANY);
		String postal = bundle.getString(ContactsContract.Intents.Insert.POSTAL);

		Collection<String> phones = new ArrayList<String>(Contents.PHONE_KEYS.length);
		for (int i = 0; i < Contents.PHONE_KEYS.length; i++) {
			String value = bundle.getString(Contents.PHONE_KEYS[i]);
			phones.add(value);
		}
		Collection<String> emails = new ArrayList<String>(Contents.EMAIL_KEYS.length);
		for (int i = 0; i < Contents.EMAIL_KEYS.length; i++) {
			String value = bundle.getString(Contents.EMAIL_KEYS[i]);
			emails.add(value);
		}
		String url = bundle.getString("URL_KEY");

		String note = bundle.getString("NOTE_KEY");

		String[] crlf = null;
		if (Build.isSourceNext()) {
			CommonContactEncoder encoder = new CommonContactEncoder();
			crlf = encoder.encode(Collections.singleton(name),
					nickName, organization, Collections.singleton(postal),
					phones, emails, url, note);
		} else {
			MECARDContactEncoder encoder = new MECARDContactEncoder();
			crlf = encoder.encode(Collections.singleton(name),
					nickName, organization, Collections.singleton(postal),
					phones, emails, url, note);
		}
		// The fields are updated only when the readable text is non-empty.
		if (crlf[1].length() > 0) {
			contents = crlf[0];
			displayContents = crlf[1];
		}
	}
	private void hideInputMethod() {
		// The keyboard is hidden from whichever view has focus, and nothing happens when none
		// does.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Flattens line breaks so each field stays on one line. For example, "12 Main St\r\nApt 4"
	 * becomes "12 Main St  Apt 4", with two spaces, because "\n" is replaced first and then "\r".
	 */
	private static String massageContactData(String data) {
		// Replace line breaks with spaces.
		if (data.indexOf('\n') >= 0) {
			data = data.replace("\n", " ");
		}
		if (data.indexOf('\r') >= 0) {
			data = data.replace("\r", " ");
		}
		return data;
	}
	public boolean hasItem() {
		return mDao.hasItems();
	}
	/**
	 * Clears the saved cards in both the database and the list on screen.
	 */
	public void removeShowList() {
		mDao.clearAll();
		mAdapter.removeAllItem();
	}
	/**
	 * Re-reads every card from the dao and hands the list to the adapter.
	 */
	public void reloadItems() {
		mAdapter.setCardItems(mDao.findAll());
	}
}
