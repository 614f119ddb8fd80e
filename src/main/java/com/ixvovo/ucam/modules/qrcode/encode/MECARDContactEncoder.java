/*
 * Supplies the MECARD pieces to the shared contact encoder: a "MECARD:" prefix, a ';' after each
 * field, and a final ';' that makes the closing ";;".
 */
package com.ixvovo.ucam.modules.qrcode.encode;

/**
 * Encodes a contact in the DoCoMo MECARD form: MECARD:N:name;TEL:number;...;;
 */
public class MECARDContactEncoder extends ContactEncoder {

	@Override
	String begin() {
		return "MECARD:";
	}

	@Override
	String end() {
		return ";";
	}

	@Override
	String phoneticKey() {
		return "SOUND";
	}

	@Override
	char terminator() {
		return ';';
	}

	@Override
	String escape(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == ';' || c == ':' || c == ',' || c == '"') {
				sb.append('\\');
			}
			// Line breaks become spaces instead of escapes; for example "a:b\n" gives a\:b
			// followed by a space.
			sb.append(c == '\n' || c == '\r' ? ' ' : c);
		}
		return sb.toString();
	}
}
