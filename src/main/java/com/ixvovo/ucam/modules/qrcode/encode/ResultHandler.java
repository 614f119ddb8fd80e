package com.ixvovo.ucam.modules.qrcode.encode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.ixvovo.ucam.R;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Acts on one parsed scan result: its display text and the intents that add it as a contact,
 * send it by SMS or email, or open it in the browser.
 */
public class ResultHandler {
	private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
	/**
	 * Tried in this order, so bytes that are valid in both charsets are read as UTF-8.
	 */
	private static final String[] REPAIR_CHARSETS = { "UTF-8", "GBK" };

	private final Activity activity;
	private final ParsedResult result;

	public ResultHandler(Activity activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	/**
	 * The parsed result's display form, with carriage returns dropped and mangled text repaired.
	 */
	public CharSequence getDisplayContents() {
		return parseStrCharset(result.getDisplayResult().replace("\r", ""));
	}

	/**
	 * Undoes a decode that read UTF-8 or GBK bytes as ISO-8859-1: when every character fits in one
	 * byte, some are above 0x7F, and those bytes are valid UTF-8 (tried first) or GBK, the text is
	 * decoded again in that charset. Any other text is returned as it is.
	 */
	public static String parseStrCharset(String str) {
		if (str == null) {
			return null;
		}
		boolean high = false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// A character above 0xFF cannot come from a one-byte decode, so the text is left as it
			// is.
			if (c > 0xFF) {
				return str;
			}
			high |= c > 0x7F;
		}
		// Pure ASCII reads the same in every candidate charset, so there is nothing to repair.
		if (!high) {
			return str;
		}
		// ISO-8859-1 maps each char 0..0xFF back to the same byte. For example, "Ã©" gives C3 A9,
		// which UTF-8 reads as "é".
		byte[] bytes = str.getBytes(ISO_8859_1);
		for (String name : REPAIR_CHARSETS) {
			try {
				// REPORT makes the decoder throw on bad bytes instead of inserting replacement
				// characters, so the next charset can be tried.
				return Charset.forName(name).newDecoder()
						.onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT)
						.decode(ByteBuffer.wrap(bytes)).toString();
			} catch (CharacterCodingException e) {
				// not this charset
			}
		}
		return str;
	}

	/**
	 * Opens the contact editor filled with the given fields. Only the first name is used; the URL
	 * and birthday are added to the note, which the editor has no field for.
	 */
	public void addContact(String[] names, String pronunciation, String[] phones,
			String[] phoneTypes, String[] emails, String[] emailTypes, String note, String im,
			String address, String addressType, String org, String title, String url,
			String birthday) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT,
				ContactsContract.Contacts.CONTENT_URI);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		// names must be null or hold at least one entry; only names[0] is read.
		putExtra(intent, ContactsContract.Intents.Insert.NAME, names != null ? names[0] : null);
		putExtra(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);
		putAll(intent, Contents.PHONE_KEYS, Contents.PHONE_TYPE_KEYS, phones, phoneTypes, true);
		putAll(intent, Contents.EMAIL_KEYS, Contents.EMAIL_TYPE_KEYS, emails, emailTypes, false);
		StringBuilder notes = new StringBuilder();
		for (String part : new String[] { note, url, birthday }) {
			if (part != null && part.length() > 0) {
				// Non-empty parts are joined by newlines, so note "a" with birthday "b" gives
				// "a\nb".
				notes.append(notes.length() > 0 ? "\n" : "").append(part);
			}
		}
		// With no parts the string is empty, and putExtra then adds no NOTES extra.
		putExtra(intent, ContactsContract.Intents.Insert.NOTES, notes.toString());
		putExtra(intent, ContactsContract.Intents.Insert.IM_HANDLE, im);
		putExtra(intent, ContactsContract.Intents.Insert.POSTAL, address);
		// Any type other than WORK, in any case, is stored as home.
		if (address != null && addressType != null) {
			intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE,
					"WORK".equalsIgnoreCase(addressType) ? CommonDataKinds.StructuredPostal.TYPE_WORK
							: CommonDataKinds.StructuredPostal.TYPE_HOME);
		}
		putExtra(intent, ContactsContract.Intents.Insert.COMPANY, org);
		putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);
		launchIntent(intent);
	}

	public void addEmailOnlyContact(String[] emails, String[] emailTypes) {
		addContact(null, null, null, null, emails, emailTypes, null, null, null, null, null,
				null, null, null);
	}

	public void shareBySMS(String contents) {
		// The empty smsto: target leaves the recipient to the user; the text travels in the
		// sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", contents);
		launchIntent(intent);
	}

	public void shareByEmail(String contents) {
		// An empty mailto: leaves the recipient for the user to fill in.
		sendEmailFromUri("mailto:", null, null, contents);
	}

	public void sendEmail(String to, String subject, String body) {
		sendEmailFromUri("mailto:" + to, to, subject, body);
	}

	public void sendEmailFromUri(String mailto, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));
		if (to != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		}
		putExtra(intent, Intent.EXTRA_SUBJECT, subject);
		putExtra(intent, Intent.EXTRA_TEXT, body);
		launchIntent(intent);
	}

	/**
	 * Opens the URL in the browser; an upper-case scheme ("HTTP://") is lowered, since the
	 * browser's intent filters only match lower case.
	 */
	public void openURL(String url) {
		int colon = url.indexOf(':');
		if (colon > 0) {
			url = url.substring(0, colon).toLowerCase() + url.substring(colon);
		}
		launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static void putAll(Intent intent, String[] keys, String[] typeKeys, String[] values,
			String[] types, boolean phone) {
		if (values == null) {
			return;
		}
		// Stops at the shorter of values and keys, so entries beyond the third slot are dropped.
		for (int i = 0; i < values.length && i < keys.length; i++) {
			putExtra(intent, keys[i], values[i]);
			// A type is set only for a non-null value with a non-null type at the same index;
			// types may be shorter than values.
			if (values[i] != null && types != null && i < types.length && types[i] != null) {
				intent.putExtra(typeKeys[i], phone ? phoneType(types[i]) : emailType(types[i]));
			}
		}
	}

	private static int phoneType(String type) {
		String t = type.toUpperCase();
		// Order matters. FAX is checked first, so "HOME FAX" maps to home fax rather than home,
		// and "WORK CELL" maps to mobile.
		if (t.contains("FAX")) {
			return t.contains("HOME") ? CommonDataKinds.Phone.TYPE_FAX_HOME
					: CommonDataKinds.Phone.TYPE_FAX_WORK;
		}
		if (t.contains("CELL") || t.contains("MOBILE")) {
			return CommonDataKinds.Phone.TYPE_MOBILE;
		}
		if (t.contains("WORK")) {
			return CommonDataKinds.Phone.TYPE_WORK;
		}
		if (t.contains("HOME")) {
			return CommonDataKinds.Phone.TYPE_HOME;
		}
		return CommonDataKinds.Phone.TYPE_OTHER;
	}

	private static int emailType(String type) {
		String t = type.toUpperCase();
		if (t.contains("WORK")) {
			return CommonDataKinds.Email.TYPE_WORK;
		}
		if (t.contains("HOME")) {
			return CommonDataKinds.Email.TYPE_HOME;
		}
		return t.contains("CELL") || t.contains("MOBILE") ? CommonDataKinds.Email.TYPE_MOBILE
				: CommonDataKinds.Email.TYPE_OTHER;
	}

	private static void putExtra(Intent intent, String key, String value) {
		if (value != null && value.length() > 0) {
			intent.putExtra(key, value);
		}
	}

	private void launchIntent(Intent intent) {
		// When the task is later reset, the launched activity is cleared, so reopening the app
		// returns here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.qrcode_encode_msg_intent_failed, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
