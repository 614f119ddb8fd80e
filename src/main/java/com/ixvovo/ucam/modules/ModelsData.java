/*
 * Keeps the current module id in one shared, lazily created instance that is read and written
 * through getMoudleId and setMoudleId.
 */
package com.ixvovo.ucam.modules;

public class ModelsData {
	private static ModelsData mModels;
	private ModelsData(){}

	public static ModelsData instance(){
		if(mModels == null){
			mModels = new ModelsData();
		}
		return mModels;
	}

	private int mMoudleId;

	public void setMoudleId(int moudleId){
		mMoudleId = moudleId;
	}

	public int getMoudleId(){
		return mMoudleId;
	}
}
