package com.ixvovo.ucam.sns;

import android.view.View;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.sns.services.SnsService;
import com.ixvovo.ucam.sns.services.SnsServiceCallback;

import org.scribe.model.Token;

/** A row of the account settings: a bound network is unbound, an unbound one signs in. */
class BindClickListener implements View.OnClickListener, SnsServiceCallback {
    private final AccountsActivity mActivity;
    private final SnsService mService;
    private final TextView mBindState;

    BindClickListener(AccountsActivity activity, SnsService service, TextView bindState) {
        mActivity = activity;
        mService = service;
        mBindState = bindState;
    }

    @Override
    public void onClick(View v) {
        if (mService.isBound()) {
            mService.logout(mActivity);
            mActivity.applyUnboundState(mBindState);
        } else {
            mService.login(mActivity, this);
        }
    }

    @Override
    public void onComplete(Token token) {
        mService.save(mActivity);
        if (mService.isBound()) {
            mActivity.applyBoundState(mBindState);
        }
    }

    @Override
    public void onError(String message) {
        Dialogs.show(mActivity, mActivity.getString(R.string.sns_title_login), mActivity.getString(R.string.sns_msg_fail_login));
    }

    @Override
    public void onCancel() {
    }
}
