package com.ixvovo.ucam.sns.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixvovo.sns.SnsNetworks;

import org.scribe.model.Token;

/**
 * One network's account: its access token, kept in the "sns_accounts" preferences. Signing in and
 * uploading go through the network (SnsNetworks).
 */
public class SnsService {
    private static final String PREFS = "sns_accounts";

    private final String mId;
    private Token mToken;

    public SnsService(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public boolean isBound() {
        return mToken != null;
    }

    public void restore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(mId + "_token", null);
        mToken = (token == null) ? null : new Token(token, prefs.getString(mId + "_secret", ""));
    }

    public void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (mToken == null) {
            editor.remove(mId + "_token").remove(mId + "_secret");
        } else {
            editor.putString(mId + "_token", mToken.getToken()).putString(mId + "_secret", mToken.getSecret());
        }
        editor.commit();
    }

    /** Signs in; the token is kept before the callback hears of it (the caller saves it). */
    public void login(Context context, final SnsServiceCallback callback) {
        SnsNetworks.authorize(context, mId, new SnsServiceCallback() {
            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onComplete(Token token) {
                mToken = token;
                callback.onComplete(token);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /** Forgets the account. */
    public void logout(Context context) {
        mToken = null;
        save(context);
    }

    /** Posts the picture with the message; false when not bound or the network refused it. */
    public boolean upload(Context context, Uri image, String message) {
        return isBound() && SnsNetworks.upload(context, mId, mToken, image, message);
    }
}
