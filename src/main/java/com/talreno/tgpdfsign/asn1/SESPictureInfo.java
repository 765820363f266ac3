/*
 * Models a seal picture as a DER sequence of an IA5String image type, the image bytes, and integer
 * display width and height. The public constructor wraps Java values, getInstance parses a
 * sequence through the private constructor, and toASN1Primitive emits the four fields in the order
 * the private constructor reads them. Because of this, an encoded picture decodes back to the same
 * values.
 */
package com.talreno.tgpdfsign.asn1;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * SES_ESPictrueInfo ::= SEQUENCE {
 * 		type    IA5STRING,    --图片类型
 * 		data    OCTET STRING, --图片数据
 * 		width   INTEGER,      --图片显示宽度
 * 		height  INTEGER }     --图片显示高度
 */
public class SESPictureInfo extends ASN1Object {

	// @formatter:off
	private DERIA5String type;
	private ASN1OctetString data;
	private ASN1Integer width;
	private ASN1Integer height;
	// @formatter:on

	public DERIA5String getType() {
		return type;
	}

	public ASN1OctetString getData() {
		return data;
	}

	public ASN1Integer getWidth() {
		return width;
	}

	public ASN1Integer getHeight() {
		return height;
	}

	public SESPictureInfo(String type, byte[] data, int width, int height) {
		this.type = new DERIA5String(type);
		this.data = new DEROctetString(data);
		this.width = new ASN1Integer(width);
		this.height = new ASN1Integer(height);
	}

	/**
	 * Fields are read in schema order type, data, width, height.
	 */
	private SESPictureInfo(ASN1Sequence seq) {
		Enumeration e = seq.getObjects();

		// @formatter:off
		this.type = DERIA5String.getInstance(e.nextElement());
		// data keeps whatever ASN1OctetString form was parsed, unlike GBSESeal, which rewraps its
		// cert as DER.
		this.data = ASN1OctetString.getInstance(e.nextElement());
		this.width = ASN1Integer.getInstance(e.nextElement());
		this.height = ASN1Integer.getInstance(e.nextElement());
		// @formatter:on
	}

	/**
	 * Returns the argument itself when it is already an SESPictureInfo and null for null. Anything
	 * else must be accepted by ASN1Sequence.getInstance, which throws IllegalArgumentException for
	 * objects it cannot turn into a sequence.
	 */
	public static SESPictureInfo getInstance(Object object) {
		if (object instanceof SESPictureInfo) {
			return (SESPictureInfo) object;
		} else if (object != null) {
			return new SESPictureInfo(ASN1Sequence.getInstance(object));
		}
		return null;
	}

	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		// @formatter:off
		v.add(type);
		v.add(data);
		v.add(width);
		v.add(height);
		// @formatter:on

		return new DERSequence(v);
	}
}
