package com.ixvovo.ucomm.resourceshop.server.response;

public abstract class Response {
	
	protected String mJson = null;
	/**
	 * mRc starts at -1, so an unparsed or failed response never reports success.
	 */
	protected int mRc = -1;
	protected String mMsg = "";
	protected boolean mIsLoaded = false;
	
	protected Response(String json) {
		mJson = json;
	}
	
	protected abstract void load();
	
	public boolean isSuccess() {
		// isSuccess may trigger parsing, so it reports the rc from the server (-1 when parsing fails).
		load();
		return mRc == 0;
	}
}
