/*
 * Holds one shop item's server fields and its local download status, and builds such items through
 * a reusable Builder that copies its scratch values into a fresh object on each build().
 */
package com.ixvovo.ucomm.resourceshop.module.resource;

/**
 * One resource of the shop. status: -1 not downloaded, 0 downloaded, 1 downloading, 3 shown on the
 * edit screen (delete mode).
 */
public class ShopResource {
	public String id;
	public int shopType;
	public float price;
	public String eventName;
	public int category;
	public String type;
	public int lable;
	public String title;
	public String thumbURL;
	public String imageURL;
	public String packageURL;
	public String created;
	public String description;
	/**
	 * Starts at -1, so every new object, including each one from build(), counts as not downloaded
	 * until a caller sets the status.
	 */
	public int status = -1;

	/** Builders are reused across items, so build() copies the current values. */
	public static class Builder {
		/**
		 * One scratch instance holds the values: each setter writes a field into it and returns
		 * the builder for chaining.
		 */
		private final ShopResource mValues = new ShopResource();

		public Builder id(String id) { mValues.id = id; return this; }
		public Builder shopType(int shopType) { mValues.shopType = shopType; return this; }
		public Builder price(float price) { mValues.price = price; return this; }
		public Builder eventName(String eventName) { mValues.eventName = eventName; return this; }
		public Builder category(int category) { mValues.category = category; return this; }
		public Builder type(String type) { mValues.type = type; return this; }
		public Builder lable(int lable) { mValues.lable = lable; return this; }
		public Builder title(String title) { mValues.title = title; return this; }
		public Builder thumbURL(String thumbURL) { mValues.thumbURL = thumbURL; return this; }
		public Builder imageURL(String imageURL) { mValues.imageURL = imageURL; return this; }
		public Builder packageURL(String packageURL) { mValues.packageURL = packageURL; return this; }
		public Builder created(String created) { mValues.created = created; return this; }
		public Builder description(String description) { mValues.description = description; return this; }

		/**
		 * Copies every field except status into a new object, so later setter calls leave items
		 * already built unchanged. A field that is not set again keeps the previous item's value
		 * in the next build.
		 */
		public ShopResource build() {
			ShopResource r = new ShopResource();
			r.id = mValues.id;
			r.shopType = mValues.shopType;
			r.price = mValues.price;
			r.eventName = mValues.eventName;
			r.category = mValues.category;
			r.type = mValues.type;
			r.lable = mValues.lable;
			r.title = mValues.title;
			r.thumbURL = mValues.thumbURL;
			r.imageURL = mValues.imageURL;
			r.packageURL = mValues.packageURL;
			r.created = mValues.created;
			r.description = mValues.description;
			return r;
		}
	}
}
