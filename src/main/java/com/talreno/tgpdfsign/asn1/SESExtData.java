/*
 * Wraps a single inner SEQUENCE of extension items, unwrapping it when parsing and re-wrapping it
 * when encoding.
 */
package com.talreno.tgpdfsign.asn1;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * SESExtData ::= SEQUENCE {
 * 		SESExtDatas SEQUENCE OF DataItem }
 */
public class SESExtData extends ASN1Object {
	
	private ASN1Sequence sesExtDatas;

	private SESExtData(ASN1Sequence seq) {
		// Only the first element is read, and it must itself be a sequence; an empty outer
		// sequence throws here.
		this.sesExtDatas = ASN1Sequence.getInstance(seq.getObjectAt(0));
	}
	
	public static SESExtData getInstance(Object object){
		if (object instanceof SESExtData) {
			return (SESExtData) object;
		} else if (object != null) {
			return new SESExtData(ASN1Sequence.getInstance(object));
		}
		return null;
	}
	
	@Override
	public ASN1Primitive toASN1Primitive() {
		return new DERSequence(this.sesExtDatas);
	}

}
