package com.ixvovo.ucomm.resourceshop.module.resource;

/** One category of the shop server; its name is one of ResourcesFileManager.mStrArrayAllType. */
public class ShopCategory {
	public int id;
	public int parentId;
	public String name;
	public int sort;

	/** Builders are reused across items, so build() copies the current values. */
	public static class Builder {
		private int mId;
		private int mParentId;
		private String mName;
		private int mSort;

		public Builder id(int id) { mId = id; return this; }
		public Builder parentId(int parentId) { mParentId = parentId; return this; }
		public Builder name(String name) { mName = name; return this; }
		public Builder sort(int sort) { mSort = sort; return this; }

		/**
		 * Copies the builder's current values into a new category, so later setter calls on this
		 * reused builder leave it unchanged.
		 */
		public ShopCategory build() {
			ShopCategory c = new ShopCategory();
			c.id = mId;
			c.parentId = mParentId;
			c.name = mName;
			c.sort = mSort;
			return c;
		}
	}
}
