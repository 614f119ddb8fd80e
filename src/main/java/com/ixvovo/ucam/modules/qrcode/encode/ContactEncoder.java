package com.ixvovo.ucam.modules.qrcode.encode;

import java.util.Collection;

/**
 * Shared part of the contact encoders: each field becomes one or more "KEY:value" entries of the
 * code and one line of the display text. Null or empty values, also inside the collections, are
 * skipped.
 */
abstract class ContactEncoder {

	/**
	 * Returns {contents, display}; display is empty when no field had a value.
	 */
	public String[] encode(Collection<String> names, String phoneticName, String org,
			Collection<String> addresses, Collection<String> phones, Collection<String> emails,
			String url, String note) {
		StringBuilder contents = new StringBuilder(begin());
		StringBuilder display = new StringBuilder();
		// The order of these calls is the order of the fields in both the code and the display
		// text.
		append(contents, display, "N", names);
		append(contents, display, phoneticKey(), phoneticName);
		append(contents, display, "ORG", org);
		append(contents, display, "ADR", addresses);
		append(contents, display, "TEL", phones);
		append(contents, display, "EMAIL", emails);
		append(contents, display, "URL", url);
		append(contents, display, "NOTE", note);
		contents.append(end());
		return new String[] { contents.toString(), display.toString() };
	}

	abstract String begin();

	abstract String end();

	abstract String phoneticKey();

	abstract char terminator();

	abstract String escape(String value);

	private void append(StringBuilder contents, StringBuilder display, String key,
			Collection<String> values) {
		if (values == null) {
			return;
		}
		for (String value : values) {
			append(contents, display, key, value);
		}
	}

	private void append(StringBuilder contents, StringBuilder display, String key, String value) {
		// Whitespace-only values count as empty. The trimmed value goes into both outputs, but it
		// is escaped only in the contents.
		if (value == null || value.trim().length() == 0) {
			return;
		}
		value = value.trim();
		contents.append(key).append(':').append(escape(value)).append(terminator());
		// Lines are joined by newlines with none before the first, so a single field gives no
		// leading break.
		if (display.length() > 0) {
			display.append('\n');
		}
		display.append(value);
	}
}
