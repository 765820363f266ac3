/*
 * Holds a signature's page text, x and y coordinates and seal id. The constructor sets them once,
 * and the class has only getters.
 */
package com.talreno.tgpdfsign.sign;

/**
 * 签名位置
 */
public class SignaturePos {
	private String page;
	private float x;
	private float y;
	private int sealId;

	public SignaturePos(String page, float x, float y, int sealId) {
		this.page = page;
		this.x = x;
		this.y = y;
		this.sealId = sealId;
	}

	public String getPage() {
		return page;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getSealId() {
		return sealId;
	}
}
