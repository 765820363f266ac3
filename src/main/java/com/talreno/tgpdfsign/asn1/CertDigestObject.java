/*
 * Holds one certificate digest as a DER sequence of a PrintableString type and an OCTET STRING
 * value. The public constructor wraps Java values, getInstance parses an encoded sequence or
 * passes an instance through, and toASN1Primitive writes the two fields back in the order the
 * parser reads them.
 */
package com.talreno.tgpdfsign.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;

/**
 * CertDigestObject ::= SEQUENCE {
 * 		type   PrintableString, --自定义类型
 * 		value  OCTET STRING }   --证书杂凑值
 */
public class CertDigestObject extends ASN1Object {

	private DERPrintableString type;
	private DEROctetString value;

	public CertDigestObject(String type, byte[] value) {
		this.type = new DERPrintableString(type);
		this.value = new DEROctetString(value);
	}

	/**
	 * Reads element 0 as the type and element 1 as the value; the cast needs the parsed value to
	 * be a DEROctetString.
	 */
	private CertDigestObject(ASN1Sequence seq) {
		this.type = DERPrintableString.getInstance(seq.getObjectAt(0));
		this.value = (DEROctetString) DEROctetString.getInstance(seq.getObjectAt(1));
	}

	/**
	 * Null gives null, an existing instance is returned as is, and anything else goes through
	 * ASN1Sequence.getInstance.
	 */
	public static CertDigestObject getInstance(Object object) {
		if (object instanceof CertDigestObject) {
			return (CertDigestObject) object;
		} else if (object != null) {
			return new CertDigestObject(ASN1Sequence.getInstance(object));
		}
		return null;
	}

	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(type);
		v.add(value);
		return new DERSequence(v);
	}
}
