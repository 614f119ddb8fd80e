package com.ixvovo.ucam.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Reports a failed download (the server's status and the address) by mail: the report is handed
 * to a mail app the user picks, with the attachment when one was added.
 */
public class ErrNet404MailSender {
	private final Context mContext;
	private File mAttachment;

	public ErrNet404MailSender(Context context) {
		mContext = context;
	}

	public ErrNet404MailSender addAttachment(File file) {
		mAttachment = file;
		return this;
	}

	public void sendMail(String subject, String body) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, body);
		if (mAttachment != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mAttachment));
		}
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(chooser);
	}
}
