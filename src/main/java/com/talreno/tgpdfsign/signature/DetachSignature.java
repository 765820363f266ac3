/*
 * A Signature that also keeps a field name, set after construction through setField and null until
 * then.
 */
package com.talreno.tgpdfsign.signature;

/**
 * 分离签名：预留签名位置后，保存签名域名称
 */
public class DetachSignature extends Signature {

	/**
	 * 签名域名称
	 */
	private String field;

	public DetachSignature(int signType, String posPage, float posX, float posY) {
		super(signType, posPage, posX, posY);
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
}
