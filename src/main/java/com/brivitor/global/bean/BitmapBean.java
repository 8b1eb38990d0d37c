/*
 * Plain pairing of a decoded Bitmap with the padCode string it is tagged with, with no validation
 * and not Serializable.
 */
package com.brivitor.global.bean;

import android.graphics.Bitmap;

public class BitmapBean {
	
	private Bitmap bitmap;
	
	private String padCode;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getPadCode() {
		return padCode;
	}

	public void setPadCode(String padCode) {
		this.padCode = padCode;
	}

}
