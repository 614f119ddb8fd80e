/*
 * A license check whose destroy and check steps do nothing.
 */
package com.ixvovo.ucam.license;

public class EmptyLicenseCheck extends LicenseCheck {

	@Override
    public void onDestroy() {
	}

	@Override
    public void checkLicenses() {
	}

}
