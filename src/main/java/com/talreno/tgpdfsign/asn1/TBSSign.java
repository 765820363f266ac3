/*
 * Models the to-be-signed content of a signature: version, embedded seal, signing time, data hash,
 * property string, and optional extension data. It is built from Java values, with the hash
 * supplied as Base64, or parsed from a SEQUENCE by position. Unlike SESSealInfo, the optional
 * extension data is carried inside an explicit context tag 0. Encoding adds that tag and parsing
 * strips it.
 */
package com.talreno.tgpdfsign.asn1;

import com.valvotra.tgtext.util.Base64;

import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * TBSSign ::= SEQUENCE { 
 * 					version INTEGER, --版本号 
 * 					sealInfo GBSESSeal, --印章信息 
 * 					timeInfo GeneralizedTime, --时间信息
 * 					dataHash BIT STRING, --数据摘要 
 * 					propertyInfo IA5STRING, --签章属性信息 
 * 					extDatas SESExtData OPTIONAL, } --扩展域，是非必需项
 */
public class TBSSign extends ASN1Object {
	// @formatter:off
	private ASN1Integer version;
	private GBSESeal seSeal ;
	private ASN1GeneralizedTime timeInfo;
	private DERBitString dataHash;
	private DERIA5String propertyInfo;
	private SESExtData extDatas;
	// @formatter:on
	public TBSSign() {

	}

	// @formatter:off
	public TBSSign( int version,GBSESeal seSeal,Date timeInfo,String dataHash,String propertyInfo,SESExtData extDatas) {
		this.version = new ASN1Integer(version);
		this.seSeal = seSeal;
		// Unlike SESPropertyInfo, the time is built directly from the Date by BouncyCastle rather
		// than from a formatted string.
		this.timeInfo=new ASN1GeneralizedTime(timeInfo);
		// The hash bytes are Base64-decoded and stored as a BIT STRING with no padding bits.
		this.dataHash = new DERBitString(Base64.decode(dataHash));
		this.propertyInfo = new DERIA5String(propertyInfo);
		this.extDatas = extDatas;
	}
	// @formatter:on

	public TBSSign(ASN1Sequence seq) {

		Enumeration e = seq.getObjects();

		// @formatter:off
		this.version=ASN1Integer.getInstance(e.nextElement());
		this.seSeal = GBSESeal.getInstance(e.nextElement());
		this.timeInfo=ASN1GeneralizedTime.getInstance(e.nextElement());
		this.dataHash=DERBitString.getInstance(e.nextElement());
		this.propertyInfo=DERIA5String.getInstance(e.nextElement());
		if (e.hasMoreElements())
			this.extDatas=SESExtData.getInstance(ASN1TaggedObject.getInstance(e.nextElement()).getObject());
		// @formatter:on
	}

	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		// @formatter:off
		v.add(version);
		v.add(seSeal);
		v.add(timeInfo);
		v.add(dataHash);
		v.add(propertyInfo);		
		// @formatter:on
		addOptional(v, 0x00, extDatas);

		return new DERSequence(v);
	}

	public static TBSSign getInstance(Object o) {
		if (o instanceof TBSSign) {
			return (TBSSign) o;
		}

		if (o != null) {
			return new TBSSign(ASN1Sequence.getInstance(o));
		}

		return null;
	}

	private void addOptional(ASN1EncodableVector v, int tagNo,
			ASN1Encodable obj) {
		if (obj != null) {
			// An explicit tag keeps the full SESExtData encoding inside the wrapper, which is the
			// shape the parser unwraps with getObject.
			v.add(new DERTaggedObject(true, tagNo, obj));
		}
	}

	public ASN1Integer getVersion() {
		return version;
	}

	public void setVersion(ASN1Integer version) {
		this.version = version;
	}

	public GBSESeal getSeSeal() {
		return seSeal;
	}

	public void setSeSeal(GBSESeal seSeal) {
		this.seSeal = seSeal;
	}

	public ASN1GeneralizedTime getTimeInfo() {
		return timeInfo;
	}

	public void setTimeInfo(ASN1GeneralizedTime timeInfo) {
		this.timeInfo = timeInfo;
	}

	public DERBitString getDataHash() {
		return dataHash;
	}

	public void setDataHash(DERBitString dataHash) {
		this.dataHash = dataHash;
	}

	public DERIA5String getPropertyInfo() {
		return propertyInfo;
	}

	public void setPropertyInfo(DERIA5String propertyInfo) {
		this.propertyInfo = propertyInfo;
	}

	public SESExtData getExtDatas() {
		return extDatas;
	}

	public void setExtDatas(SESExtData extDatas) {
		this.extDatas = extDatas;
	}

}
