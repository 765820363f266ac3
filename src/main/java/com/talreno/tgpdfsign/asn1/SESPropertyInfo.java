/*
 * Models a seal's property block: its type, name, certificate-list type, certificate list, and
 * three timestamps. It is built from Java values or parsed from a seven-element SEQUENCE read by
 * position. The certificate list is delegated to SESCertList in both directions. Encoding writes
 * the seven fields back in the same order they are parsed.
 */
package com.talreno.tgpdfsign.asn1;

import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.lang.time.DateFormatUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * SES_PropertyInfo::= SEQUENCE { type INTEGER,
 * name UTF8String, certListType INTEGER,
 * certList CHOICE { certs SEQUENCE OF DEROctetString,(证书列表)
 * certDigestList SEQUENCE OF CertDigestObject(证书摘要列表) },
 * createDate GeneralizedTime, validStart GeneralizedTime, validEnd
 * GeneralizedTime}
 */
public class SESPropertyInfo extends ASN1Object {

	// @formatter:off
	private ASN1Integer type;
	private DERUTF8String name;
	private ASN1Integer certListType;
	private SESCertList certList;
	private ASN1GeneralizedTime createDate;
	private ASN1GeneralizedTime validStart;
	private ASN1GeneralizedTime validEnd;

	// @formatter:on
	public SESPropertyInfo(int type, String name, int certListType,
			SESCertList certList, Date createDate, Date validStart, Date validEnd) {
		// @formatter:off
		this.type = new ASN1Integer(type);
		this.name = new DERUTF8String(name);
		this.certListType = new ASN1Integer(certListType);
		// The list is stored by reference, and nothing checks that it matches certListType.
		this.certList = certList;
		// The pattern gives fourteen digits of local time followed by the JVM default zone's
		// numeric offset, such as +0800. The same pattern is used for all three timestamps.
		this.createDate = new ASN1GeneralizedTime(DateFormatUtils.format(createDate, "yyyyMMddHHmmssZ"));
		this.validStart = new ASN1GeneralizedTime(DateFormatUtils.format(validStart, "yyyyMMddHHmmssZ"));
		this.validEnd = new ASN1GeneralizedTime(DateFormatUtils.format(validEnd, "yyyyMMddHHmmssZ"));
		// @formatter:on
	}

	private SESPropertyInfo(ASN1Sequence seq) {

		// Elements are consumed strictly in schema order; a sequence with fewer than seven
		// elements throws NoSuchElementException.
		Enumeration e = seq.getObjects();

		// @formatter:off
		this.type=ASN1Integer.getInstance(e.nextElement());
		this.name=DERUTF8String.getInstance(e.nextElement());
		this.certListType=ASN1Integer.getInstance(e.nextElement());
		// certListType is not consulted here; SESCertList tells certs from digests by their elements.
		this.certList=SESCertList.getInstance(e.nextElement());
		this.createDate=ASN1GeneralizedTime.getInstance(e.nextElement());
		this.validStart=ASN1GeneralizedTime.getInstance(e.nextElement());
		this.validEnd=ASN1GeneralizedTime.getInstance(e.nextElement());
		// @formatter:on

	}

	public static SESPropertyInfo getInstance(Object object) {
		if (object instanceof SESPropertyInfo) {
			return (SESPropertyInfo) object;
		} else if (object != null) {
			return new SESPropertyInfo(ASN1Sequence.getInstance(object));
		}

		return null;
	}

	public ASN1Integer getType() {
		return type;
	}

	public void setType(ASN1Integer type) {
		this.type = type;
	}

	public DERUTF8String getName() {
		return name;
	}

	public void setName(DERUTF8String name) {
		this.name = name;
	}

	public ASN1Integer getCertListType() {
		return certListType;
	}

	public void setCertListType(ASN1Integer certListType) {
		this.certListType = certListType;
	}

	public SESCertList getCertList() {
		return certList;
	}

	public void setCertList(SESCertList certList) {
		this.certList = certList;
	}

	public ASN1GeneralizedTime getCreateDate() {
		return createDate;
	}

	public void setCreateDate(ASN1GeneralizedTime createDate) {
		this.createDate = createDate;
	}

	public ASN1GeneralizedTime getValidStart() {
		return validStart;
	}

	public void setValidStart(ASN1GeneralizedTime validStart) {
		this.validStart = validStart;
	}

	public ASN1GeneralizedTime getValidEnd() {
		return validEnd;
	}

	public void setValidEnd(ASN1GeneralizedTime validEnd) {
		this.validEnd = validEnd;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// The order must mirror the parsing constructor. The certificate list is encoded here as
		// its own nested SEQUENCE.
		ASN1EncodableVector v = new ASN1EncodableVector();
		// @formatter:off
		v.add(type);
	    v.add(name);
	    v.add(certListType);
	    v.add(certList);
	    v.add(createDate);
	    v.add(validStart);
	    v.add(validEnd);
		// @formatter:on

		return new DERSequence(v);
	}
}
