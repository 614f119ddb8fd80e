package com.cydelor.loveandpeace.modules;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

/**
 * One ad of a slot: its texts, image URL and the action a click performs.
 */
public class Advertise
{
	private static final String TAG = "Advertise";
	// The app's own web page, opened by class name with the "url" extra.
	private static final String WEB_ACTIVITY = "com.ixvovo.ucam.modules.menu.WebActivity";

	public int id;
	public int version;
	public int state;
	public boolean enable;
	public String title;
	public String description;
	public String imgUrl;
	public String action;

	/**
	 * Not set by the builder: the image is set after loading and freed by recycle().
	 */
	private Bitmap mImage;

	private Advertise(Builder builder)
	{
		id = builder.id;
		version = builder.version;
		state = builder.state;
		enable = builder.enable;
		title = builder.title;
		description = builder.description;
		imgUrl = builder.imgUrl;
		action = builder.action;
	}

	public Bitmap getImage()
	{
		return mImage;
	}

	public void setImage(Bitmap image)
	{
		mImage = image;
	}

	/**
	 * Frees the image's pixels; afterwards getImage() returns null and calling again does nothing.
	 */
	public void recycle()
	{
		if (mImage != null && !mImage.isRecycled())
		{
			mImage.recycle();
		}
		mImage = null;
	}

	/**
	 * Performs the ad's action: a web address opens in the app's web page, any other URI goes to
	 * whatever activity views it.
	 */
	public void startAction(Activity activity)
	{
		// Without an activity or an action, a click does nothing.
		if (activity == null || action == null || action.length() == 0)
		{
			return;
		}
		Intent intent;
		if (action.startsWith("http://") || action.startsWith("https://"))
		{
			intent = new Intent();
			// The class is looked up in the package of the given activity.
			intent.setClassName(activity, WEB_ACTIVITY);
			intent.putExtra("url", action);
		}
		else
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
		}
		try
		{
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// When no app handles the URI, it is logged rather than thrown, so the screen does not
			// crash.
			Log.e(TAG, "no activity for " + action);
		}
	}

	// Ads are the same ad when their ids match, whichever slot object holds them.
	@Override
	public boolean equals(Object o)
	{
		return o instanceof Advertise && ((Advertise) o).id == id;
	}

	@Override
	public int hashCode()
	{
		// Matches equals: equal ids give equal hashes.
		return id;
	}

	public static class Builder
	{
		private int id;
		private int version;
		private int state;
		/**
		 * Ads are enabled unless the builder says otherwise; other fields default to 0 or null.
		 */
		private boolean enable = true;
		private String title;
		private String description;
		private String imgUrl;
		private String action;

		public Builder id(int id)
		{
			this.id = id;
			return this;
		}

		public Builder version(int version)
		{
			this.version = version;
			return this;
		}

		public Builder title(String title)
		{
			this.title = title;
			return this;
		}

		public Builder description(String description)
		{
			this.description = description;
			return this;
		}

		public Builder imgUrl(String imgUrl)
		{
			this.imgUrl = imgUrl;
			return this;
		}

		public Builder action(String action)
		{
			this.action = action;
			return this;
		}

		public Builder state(int state)
		{
			this.state = state;
			return this;
		}

		public Builder enable(boolean enable)
		{
			this.enable = enable;
			return this;
		}

		public Advertise build()
		{
			return new Advertise(this);
		}
	}
}
