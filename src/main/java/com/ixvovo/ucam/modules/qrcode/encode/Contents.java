/*
 * Keeps the contacts-insert extra names in parallel arrays, so callers can pair the i-th value
 * with the key at index i and its type with the type key at the same index.
 */
package com.ixvovo.ucam.modules.qrcode.encode;

import android.provider.ContactsContract;

/**
 * Intent extra keys for the phones and emails of a contact, in slot order (first, second, third).
 */
public final class Contents {
	private Contents() {
	}

	/**
	 * Each array has three slots, and the shown callers stop at the key array's length, so at most
	 * three phones or emails go into one insert intent.
	 */
	public static final String[] PHONE_KEYS = {
			ContactsContract.Intents.Insert.PHONE,
			ContactsContract.Intents.Insert.SECONDARY_PHONE,
			ContactsContract.Intents.Insert.TERTIARY_PHONE };

	public static final String[] PHONE_TYPE_KEYS = {
			ContactsContract.Intents.Insert.PHONE_TYPE,
			ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
			ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE };

	public static final String[] EMAIL_KEYS = {
			ContactsContract.Intents.Insert.EMAIL,
			ContactsContract.Intents.Insert.SECONDARY_EMAIL,
			ContactsContract.Intents.Insert.TERTIARY_EMAIL };

	public static final String[] EMAIL_TYPE_KEYS = {
			ContactsContract.Intents.Insert.EMAIL_TYPE,
			ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
			ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE };
}
