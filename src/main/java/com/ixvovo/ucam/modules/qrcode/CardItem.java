package com.ixvovo.ucam.modules.qrcode;

/**
 * One saved card: the encoded content and, for a contact, its display text (null for typed text).
 */
public class CardItem {
	private int id;
	private String content;
	/**
	 * May be null (typed text), so readers need a null check before using it.
	 */
	private String display;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
}
