/*
 * Carries a seal header of id, version and vid, and converts it to and from a three-element DER
 * SEQUENCE in that fixed order. It can be built from ASN.1 values or plain Java values.
 * getInstance returns an existing instance unchanged, returns null for null, and otherwise parses
 * the argument as a sequence.
 */
package com.talreno.tgpdfsign.asn1;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;

/**
 * SESHeader ::= SEQUENCE {
 *       id          IA5STRING,
 *       version     INTEGER,
 *       vid         IA5STRING
 * }
 */
public class SESHeader extends ASN1Object {

	private DERIA5String id;
	private ASN1Integer version;
	private DERIA5String vid;

	public DERIA5String getId() {
		return id;
	}

	public void setId(DERIA5String id) {
		this.id = id;
	}

	public ASN1Integer getVersion() {
		return version;
	}

	public void setVersion(ASN1Integer version) {
		this.version = version;
	}

	public DERIA5String getVid() {
		return vid;
	}

	public void setVid(DERIA5String vid) {
		this.vid = vid;
	}
	public SESHeader(DERIA5String id, ASN1Integer version, DERIA5String vid) {
		this.id = id;
		this.version = version;
		this.vid = vid;
	}

	public SESHeader(String id, int version, String vid) {
		this.id = new DERIA5String(id);
		this.version = new ASN1Integer(version);
		this.vid = new DERIA5String(vid);
	}

	private SESHeader(ASN1Sequence seq) {
		// Fields are read by position: fewer than three elements throws NoSuchElementException,
		// and any extra elements are ignored.
		Enumeration e = seq.getObjects();

		// @formatter:off
		id = DERIA5String.getInstance(e.nextElement());
		version = ASN1Integer.getInstance(e.nextElement());
		vid = DERIA5String.getInstance(e.nextElement());
		// @formatter:on
	}

	public static SESHeader getInstance(Object object) {
		if (object instanceof SESHeader) {
			return (SESHeader) object;
		} else if (object != null) {
			return new SESHeader(ASN1Sequence.getInstance(object));
		}
		return null;
	}

	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector seq = new ASN1EncodableVector();
		// The order here must match the parsing constructor, or a round trip would swap fields.
		seq.add(this.id);
		seq.add(this.version);
		seq.add(this.vid);
		return new DERSequence(seq);
	}

}
