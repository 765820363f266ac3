/*
 * Models the seal structure of four fields as a DER sequence: seal info, the maker's certificate
 * bytes, the signature algorithm OID and the signed value. Java values enter through the public
 * constructor. Encoded input goes through getInstance, which hands a sequence to the private
 * constructor that reads the fields in schema order. toASN1Primitive writes them back in that same
 * order, so a parsed seal re-encodes with the same layout, which GbSealTest relies on when it
 * compares DER bytes.
 */
package com.talreno.tgpdfsign.asn1;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * SESeal ::= SEQUENCE {
 * 		sealInfo     SES_SealInfo,      --印章信息
 * 		cert         OCTET STRING,      --制章人证书
 * 		signAlgID    OBJECT IDENTIFIER, --签名算法标识
 * 		signedValue  BIT STRING }       --签名值
 */
public class GBSESeal extends ASN1Object {

	// @formatter:off
	private SESSealInfo sesSealInfoV2;
	private DEROctetString cert;
	private ASN1ObjectIdentifier signAlgID;
	private DERBitString signedValue;
	// @formatter:on

	public SESSealInfo getSesSealInfoV2() {
		return sesSealInfoV2;
	}

	public DEROctetString getCert() {
		return cert;
	}

	public ASN1ObjectIdentifier getSignAlgID() {
		return signAlgID;
	}

	public DERBitString getSignedValue() {
		return signedValue;
	}

	/**
	 * Fields are read in schema order; a sequence with fewer than four elements throws
	 * NoSuchElementException.
	 */
	private GBSESeal(ASN1Sequence seq) {
		Enumeration e = seq.getObjects();

		// @formatter:off
		this.sesSealInfoV2 = SESSealInfo.getInstance(e.nextElement());
		// The certificate octets are rewrapped as a DEROctetString whatever octet-string form the
		// input used, so the field always matches its declared type.
		this.cert = new DEROctetString(ASN1OctetString.getInstance(e.nextElement()).getOctets());
		this.signAlgID = ASN1ObjectIdentifier.getInstance(e.nextElement());
		this.signedValue = DERBitString.getInstance(e.nextElement());
		// @formatter:on
	}

	public GBSESeal(SESSealInfo sesSealInfoV2, byte[] cert, String signAlgID, byte[] signedValue) {
		this.sesSealInfoV2 = sesSealInfoV2;
		this.cert = new DEROctetString(cert);
		// signAlgID must be a dotted OID string; ASN1ObjectIdentifier throws
		// IllegalArgumentException for other text.
		this.signAlgID = new ASN1ObjectIdentifier(signAlgID);
		// The byte array becomes a bit string with no unused bits.
		this.signedValue = new DERBitString(signedValue);
	}

	public static GBSESeal getInstance(Object object) {
		if (object instanceof GBSESeal) {
			return (GBSESeal) object;
		} else if (object != null) {
			return new GBSESeal(ASN1Sequence.getInstance(object));
		}
		return null;
	}

	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		// @formatter:off
		v.add(sesSealInfoV2);
		v.add(cert);
		v.add(signAlgID);
		v.add(signedValue);
		// @formatter:on

		return new DERSequence(v);
	}
}
