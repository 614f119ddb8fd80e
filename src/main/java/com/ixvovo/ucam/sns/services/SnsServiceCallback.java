package com.ixvovo.ucam.sns.services;

import org.scribe.model.Token;

/** The outcome of signing in to a network. */
public interface SnsServiceCallback {
    void onError(String message);

    void onComplete(Token token);

    void onCancel();
}
