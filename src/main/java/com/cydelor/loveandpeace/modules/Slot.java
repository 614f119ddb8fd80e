/*
 * Holds one ad slot's code, app id, version, title, image URL and its ads, filled in through the
 * nested Builder. The private constructor copies each builder field once, when build() is called.
 */
package com.cydelor.loveandpeace.modules;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad slot (one place in the app) and the ads bound to it.
 */
public class Slot
{
	public int adCode;
	public int appId;
	public int version;
	public String title;
	public String dimgurl;
	// Never null: a slot without ads holds an empty list.
	public List<Advertise> bindingList;

	private Slot(Builder builder)
	{
		adCode = builder.adCode;
		appId = builder.appId;
		version = builder.version;
		title = builder.title;
		dimgurl = builder.dimgurl;
		// The slot keeps the very list given to the builder, so later changes the caller makes to
		// that list show in the slot.
		bindingList = builder.bindingList != null ? builder.bindingList : new ArrayList<Advertise>();
	}

	public static class Builder
	{
		private int adCode;
		private int appId;
		private int version;
		private String title;
		private String dimgurl;
		private List<Advertise> bindingList;

		/**
		 * code() sets adCode; the setter and the field have different names.
		 */
		public Builder code(int code)
		{
			adCode = code;
			return this;
		}

		public Builder appId(int appId)
		{
			this.appId = appId;
			return this;
		}

		public Builder title(String title)
		{
			this.title = title;
			return this;
		}

		public Builder version(int version)
		{
			this.version = version;
			return this;
		}

		public Builder dImgUrl(String dImgUrl)
		{
			dimgurl = dImgUrl;
			return this;
		}

		public Builder bindingList(List<Advertise> bindingList)
		{
			this.bindingList = bindingList;
			return this;
		}

		/**
		 * Each call makes a new Slot from the current values; unset ints stay 0 and unset strings
		 * null.
		 */
		public Slot build()
		{
			return new Slot(this);
		}
	}
}
