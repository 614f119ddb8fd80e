package com.google.zxing.client.result;

import com.google.zxing.Result;
import com.ixvovo.ucam.modules.qrcode.encode.ResultHandler;

import java.lang.reflect.Field;

/**
 * The app's own change to zxing's result parsing (placed in zxing's package). A code whose UTF-8
 * or GBK bytes were read as ISO-8859-1 reaches ResultParser.parseResult with mangled text; the
 * callers repair the raw text of plain-text results themselves (ResultHandler.parseStrCharset),
 * but hand the parsed fields of contacts, emails and URLs straight to intents. hack() therefore
 * puts the same repair in front of every parser of ResultParser's PARSERS table, so each parser
 * sees the repaired text. Calling it again changes nothing.
 */
public final class HackZXingResultParser extends ResultParser {
	private final ResultParser delegate;

	private HackZXingResultParser(ResultParser delegate) {
		this.delegate = delegate;
	}

	@Override
	public ParsedResult parse(Result result) {
		String text = result.getText();
		String repaired = ResultHandler.parseStrCharset(text);
		// A null or unchanged repair passes the original Result through untouched.
		if (repaired != null && !repaired.equals(text)) {
			// Only the text changes; raw bytes, points, format, timestamp and metadata carry over.
			Result copy = new Result(repaired, result.getRawBytes(), result.getResultPoints(),
					result.getBarcodeFormat(), result.getTimestamp());
			copy.putAllMetadata(result.getResultMetadata());
			result = copy;
		}
		return delegate.parse(result);
	}

	/**
	 * Synchronized so two callers can't both wrap the same entry. The table is static and replaced
	 * in place, so every later parse in the process goes through the wrappers.
	 */
	public static synchronized void hack() {
		try {
			Field field = ResultParser.class.getDeclaredField("PARSERS");
			field.setAccessible(true);
			ResultParser[] parsers = (ResultParser[]) field.get(null);
			for (int i = 0; i < parsers.length; i++) {
				if (!(parsers[i] instanceof HackZXingResultParser)) {
					parsers[i] = new HackZXingResultParser(parsers[i]);
				}
			}
		} catch (NoSuchFieldException e) {
			// another zxing version: parse as it is
		} catch (IllegalAccessException e) {
			// parse as it is
		}
	}
}
