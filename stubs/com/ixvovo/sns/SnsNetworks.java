/*
 * Stand-in for the social networks' sign-in (OAuth) and picture upload, which can't be had here.
 * authorize hands the callback, later on the main looper, a token made for the network (nobody is
 * signed in anywhere); upload records the post (getUploads) and accepts it when the token is the
 * one handed out for that network.
 */
package com.ixvovo.sns;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixvovo.ucam.sns.services.SnsServiceCallback;

import org.scribe.model.Token;

import java.util.ArrayList;
import java.util.List;

public class SnsNetworks {
    private static final List<String> sUploads = new ArrayList<String>();

    public static void authorize(Context context, final String network, final SnsServiceCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(new Token("standin-" + network, "secret-" + network));
            }
        });
    }

    public static synchronized boolean upload(Context context, String network, Token token, Uri image, String message) {
        if (token == null || !("standin-" + network).equals(token.getToken())) {
            return false;
        }
        sUploads.add(network + " " + image + " " + message);
        return true;
    }

    /** "network uri message" of every accepted post, oldest first. */
    public static synchronized List<String> getUploads() {
        return new ArrayList<String>(sUploads);
    }
}
