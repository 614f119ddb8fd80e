package com.ixvovo.ucam;

/** Told by HelpViewGroup which page is shown; type "1" means the help was swiped past its end. */
public interface OnHelpPageListener {
	/**
	 * page is the page now shown; swipeAnimationType says how the change came about.
	 */
	void onPageChanged(int page, String swipeAnimationType);
}
