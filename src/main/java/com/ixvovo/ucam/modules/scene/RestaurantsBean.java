package com.ixvovo.ucam.modules.scene;

/**
 * A nearby place: its name and its distance as shown ("120m").
 */
public class RestaurantsBean {

	private String mName;
	/**
	 * Kept as display text, not as a number.
	 */
	private String mDiffer;

	public RestaurantsBean(String name, String differ) {
		mName = name;
		mDiffer = differ;
	}

	public String getName() {
		return mName;
	}

	public String getDiffer() {
		return mDiffer;
	}
}
