/*
 * Holds either certificates as octet strings or certificate digests, and converts them to and from
 * one ASN.1 SEQUENCE. The public constructor builds from raw values and picks the kind by its type
 * flag. getInstance parses a sequence and picks the kind by the form of its first element.
 * toASN1Primitive encodes certs when they are set and the digest list otherwise.
 */
package com.talreno.tgpdfsign.asn1;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.Arrays;

public class SESCertList extends ASN1Object implements ASN1Choice {
	
	// 证书数组
	private DEROctetString[] certs;
	// 证书摘要数组
	private CertDigestObject[] certDigestList;

	public SESCertList(byte[][] certs, CertDigestObject[] certDigestList, int type) {
		// Any type other than 1 takes the digest branch, which ignores the certs argument and
		// needs a non-null digest array.
		if (type == 1) {
			// @formatter:off
			this.certs = new DEROctetString[certs.length];
			for (int i = 0; i != certs.length; i++) {
				// Each certificate is cloned, so later changes to the caller's byte arrays do not
				// change the encoded list.
				this.certs[i] = new DEROctetString(Arrays.clone(certs[i]));
			}
			// @formatter:on
		} else {
			// @formatter:off
			this.certDigestList = new CertDigestObject[certDigestList.length];
			for (int i = 0; i != certDigestList.length; i++) {
				// Digest objects are stored by reference; only the array holding them is new.
				this.certDigestList[i] = certDigestList[i];
			}
			// @formatter:on
		}

	}

	private SESCertList(ASN1Sequence seq) {

		// A digest list holds sequences (CertDigestObject), a certificate list octet strings.
		if (seq.size() > 0 && seq.getObjectAt(0).toASN1Primitive() instanceof ASN1Sequence) {
			this.certDigestList = new CertDigestObject[seq.size()];
			for (int i = 0; i != seq.size(); i++) {
				this.certDigestList[i] = CertDigestObject.getInstance(seq.getObjectAt(i));
			}
			return;
		}
		// An empty sequence also lands here and yields an empty certs array, so it re-encodes as
		// an empty SEQUENCE.
		this.certs = ASN1Utils.toDEROctetStringArray(seq);

	}

	public static SESCertList getInstance(Object object) {
		if (object instanceof SESCertList) {
			return (SESCertList) object;
		} else if (object != null) {
			return new SESCertList(ASN1Sequence.getInstance(object));
		}
		return null;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		if (null != this.certs) {
			return new DERSequence(certs);
		}
		return new DERSequence(certDigestList);
	}

	public DEROctetString[] getCerts() {
		return certs;
	}

	public void setCerts(DEROctetString[] certs) {
		this.certs = certs;
	}

	public CertDigestObject[] getCertDigestList() {
		return certDigestList;
	}

	public void setCertDigestList(CertDigestObject[] certDigestList) {
		this.certDigestList = certDigestList;
	}

}
