/*
 * Opens the account settings screen, where networks are bound and unbound, from a tap on the share
 * screen.
 */
package com.ixvovo.ucomm.sns;

import android.content.Intent;
import android.view.View;

import com.ixvovo.ucam.sns.AccountsActivity;

/** Opens the account settings (bind and unbind the networks). */
class AccountSettingsClickListener implements View.OnClickListener {
    private final ShareActivity mActivity;

    AccountSettingsClickListener(ShareActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // The share activity serves as both the context and the starter, so the settings screen
        // opens on top of it.
        mActivity.startActivity(new Intent(mActivity, AccountsActivity.class));
    }
}
