/*
 * Static helpers that move between Base64 text, byte arrays and the BouncyCastle ASN.1 types used
 * by the seal classes. They copy and extract octet-string arrays, wrap decoded certificates in a
 * certificate list, and parse a Base64 seal.
 */
package com.talreno.tgpdfsign.asn1;

import com.valvotra.tgtext.util.Base64;

import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;

public class ASN1Utils {

	public static DEROctetString[] clone(DEROctetString[] octets) {
		DEROctetString[] tmp = new DEROctetString[octets.length];
		// The copy is shallow: the new array holds the same octet-string objects as the old one.
		System.arraycopy(octets, 0, tmp, 0, octets.length);
		return tmp;
	}

	public static DEROctetString[] toDEROctetStringArray(ASN1Sequence seqs) {
		DEROctetString[] octets = new DEROctetString[seqs.size()];
        for (int i = 0; i != seqs.size(); i++) {  
        	octets[i] = (DEROctetString) DEROctetString.getInstance(seqs.getObjectAt(i));
        }
        return octets;
	}

	private static SESCertList packageSESCertList(List<String> certBase64List) {
		byte[][] certList = new byte[certBase64List.size()][];
		byte[] b = null;
		for (int i = 0; i < certBase64List.size(); i++) {
			b = Base64.decode(certBase64List.get(i));
			certList[i] = b;
		}
		// Type 1 selects the certificate branch of SESCertList, so the null digest list is never
		// read.
		SESCertList sesCertList = new SESCertList(certList, null, 1);
		return sesCertList;
	}
	
	public static GBSESeal getSeSeal(String seSealB64) throws Exception{
		byte[] input= Base64.decode(seSealB64);
        ASN1InputStream asn1Stream = new ASN1InputStream(input);
        // Only the first top-level ASN.1 object in the decoded bytes is read, and any trailing
        // bytes are ignored.
        GBSESeal seSeal = GBSESeal.getInstance(asn1Stream.readObject());
        return seSeal;
	}
	
}
