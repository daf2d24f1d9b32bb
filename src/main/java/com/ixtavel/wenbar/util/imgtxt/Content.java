/*
 * Holds one piece's text and a flag for whether it is a picture address; both are set only by the
 * constructor.
 */
package com.ixtavel.wenbar.util.imgtxt;

/**
 * One piece of a split HTML text: either text (HTML) or a picture address.
 */
public class Content {

	private String details;
	private boolean img;

	public Content(String details, boolean img) {
		this.details = details;
		this.img = img;
	}

	public String getDetails() {
		return details;
	}

	public boolean isImg() {
		return img;
	}
}
