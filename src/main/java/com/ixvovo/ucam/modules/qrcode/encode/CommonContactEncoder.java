/*
 * Supplies the vCard pieces that the shared contact encoder fills in: the wrapper lines, the
 * phonetic key, a newline after each field, and vCard escaping.
 */
package com.ixvovo.ucam.modules.qrcode.encode;

/**
 * Encodes a contact as a vCard 3.0: BEGIN:VCARD, one "KEY:value" line per field, END:VCARD.
 */
public class CommonContactEncoder extends ContactEncoder {

	@Override
	String begin() {
		return "BEGIN:VCARD\nVERSION:3.0\n";
	}

	@Override
	String end() {
		return "END:VCARD\n";
	}

	@Override
	String phoneticKey() {
		return "SORT-STRING";
	}

	@Override
	char terminator() {
		return '\n';
	}

	@Override
	String escape(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == ';' || c == ',') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c != '\r') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
