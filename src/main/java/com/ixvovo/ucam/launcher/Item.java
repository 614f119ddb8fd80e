/*
 * A launcher entry holding an id, a module id, a label, an int icon and the intent to fire. It
 * also carries an optional bitmap, which is the only field that can change after construction.
 */
package com.ixvovo.ucam.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

public class Item{
	/**
	 * A shared placeholder with zero ids and a null label and intent. Because every user shares
	 * it, setting its bitmap affects them all.
	 */
	public static final Item EMPTY = new Item(0,0,null, 0,null);
	private int mId;
	private int mModuleId;
	private String mLabel;
	private int mIcon;
	private Intent mAction;
	private Bitmap mBitmap = null; 
	
	public Item(int id,int moduleId,String label,int icon, Intent action){
		this.mId = id;
		this.mModuleId = moduleId;
		this.mLabel = label;
		this.mIcon = icon;
		this.mAction = action;
	}
	public int getId() {
		return mId;
	}
	public int getModuleId() {
		return mModuleId;
	}
	public String getLabel() {
		return mLabel;
	}
	public int getIcon() {
		return mIcon;
	}
	public Intent getAction() {
		return mAction;
	}
	public Bitmap getmBitmap() {
		return mBitmap;
	}
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
}
