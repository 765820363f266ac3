/*
 * Models a seal's information block: header, seal id, property block, picture, and optional
 * extension data. It parses a SEQUENCE by position, handing each nested part to that type's
 * getInstance. Encoding writes the same order and appends extension data only when present.
 * Extension data is neither tagged nor untagged beyond what SESExtData itself produces.
 */
package com.talreno.tgpdfsign.asn1;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;

/**
 * SES_SealInfo::= SEQUENCE {
 * 
 * header          SESHeader,
 * esID            IA5STRING,
 * property        SESPropertyInfo,
 * picture         SESPictureInfo,
 * extDatas        SESExtData OPTIONAL
 * }
 */
public class SESSealInfo extends ASN1Object {

	// @formatter:off
	private SESHeader header;
	private DERIA5String esID;
	private SESPropertyInfo property;
	private SESPictureInfo picture;
	private SESExtData extDatas;
	// @formatter:on

	public SESHeader getHeader() {
		return header;
	}

	public void setHeader(SESHeader header) {
		this.header = header;
	}

	public DERIA5String getEsID() {
		return esID;
	}

	public void setEsID(DERIA5String esID) {
		this.esID = esID;
	}

	public SESPropertyInfo getProperty() {
		return property;
	}

	public void setProperty(SESPropertyInfo property) {
		this.property = property;
	}

	public SESPictureInfo getPicture() {
		return picture;
	}

	public void setPicture(SESPictureInfo picture) {
		this.picture = picture;
	}

	public SESExtData getExtDatas() {
		return extDatas;
	}

	public void setExtDatas(SESExtData extDatas) {
		this.extDatas = extDatas;
	}

	/**
	 * The four required fields must be present in order, or nextElement throws
	 * NoSuchElementException.
	 */
	private SESSealInfo(ASN1Sequence seq) {
		Enumeration e = seq.getObjects();

		// @formatter:off
		this.header = SESHeader.getInstance(e.nextElement());
		this.esID = DERIA5String.getInstance(e.nextElement());
		this.property = SESPropertyInfo.getInstance(e.nextElement());
		this.picture = SESPictureInfo.getInstance(e.nextElement());
		// Extension data is taken as the fifth element only when one exists; otherwise extDatas
		// stays null.
		if (e.hasMoreElements())
			this.extDatas = SESExtData.getInstance(e.nextElement());
		// @formatter:on
	}
	
	public SESSealInfo(SESHeader header,String esID,SESPropertyInfo property,SESPictureInfo picture,SESExtData extDatas){
		this.header=header;
		// Only the id arrives as a plain String; the other parts are passed in already built.
		this.esID= new DERIA5String(esID);
		this.property=property;
		this.picture=picture;
		this.extDatas=extDatas;
	}

	public static SESSealInfo getInstance(Object object) {
		if (object instanceof SESSealInfo) {
			return (SESSealInfo) object;
		} else if (object != null) {
			return new SESSealInfo(ASN1Sequence.getInstance(object));
		}
		return null;
	}

	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		// @formatter:off
		v.add(header);
		v.add(esID);
		v.add(property);
		v.add(picture);
		// @formatter:on
		if (null != extDatas) {
			v.add(extDatas);
		}

		return new DERSequence(v);
	}
}
