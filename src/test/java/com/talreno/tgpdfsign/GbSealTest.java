/*
 * Builds a seal in the GB ASN.1 structure and checks its round trips. The seal is read back
 * through ASN1Utils, loaded by SESeal.gbloadByXML, nested inside a TBSSign, and a digest-only
 * certificate list is encoded and decoded too. Most checks compare DER bytes, so any field that
 * decoding drops or reorders shows up as a byte difference.
 */
package com.talreno.tgpdfsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talreno.tgpdfsign.asn1.ASN1Utils;
import com.talreno.tgpdfsign.asn1.CertDigestObject;
import com.talreno.tgpdfsign.asn1.GBSESeal;
import com.talreno.tgpdfsign.asn1.SESCertList;
import com.talreno.tgpdfsign.asn1.SESExtData;
import com.talreno.tgpdfsign.asn1.SESHeader;
import com.talreno.tgpdfsign.asn1.SESPictureInfo;
import com.talreno.tgpdfsign.asn1.SESPropertyInfo;
import com.talreno.tgpdfsign.asn1.SESSealInfo;
import com.talreno.tgpdfsign.asn1.TBSSign;
import com.talreno.tgpdfsign.seal.SESeal;
import com.valvotra.tgtext.util.Base64;

import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.Test;

public class GbSealTest {

	/**
	 * A GB seal of the test certificate with a 40 x 30 picture, Base64 of its DER encoding.
	 */
	public static String gbSeal() throws Exception {
		// Validity runs from now to one day later; 86400000 is the milliseconds in a day.
		Date now = new Date();
		SESCertList certs = new SESCertList(new byte[][] { Fixtures.CERT.getEncoded() }, null, 1);
		SESPropertyInfo property = new SESPropertyInfo(1, "GB Seal", 1, certs, now, now,
				new Date(now.getTime() + 86400000L));
		// The picture bytes are the decoded PNG from Fixtures.sealPng, with a display size of 40
		// by 30.
		SESPictureInfo picture = new SESPictureInfo("png", Base64.decode(Fixtures.sealPng()), 40, 30);
		SESSealInfo info = new SESSealInfo(new SESHeader("ES", 4, "TG"), "ES-GB", property, picture, null);
		// The signed value is three fixed bytes, not a computed signature, so only encoding and
		// decoding are tested.
		return Base64.encode(new GBSESeal(info, Fixtures.CERT.getEncoded(), "1.2.840.113549.1.1.5",
				new byte[] { 1, 2, 3 }).getEncoded("DER"));
	}

	@Test
	public void gbSealReadsBack() throws Exception {
		String b64 = gbSeal();
		GBSESeal seal = ASN1Utils.getSeSeal(b64);
		// Vid comes from the header and name from the property info, each two levels of nested
		// sequences down.
		assertEquals("TG", seal.getSesSealInfoV2().getHeader().getVid().getString());
		assertEquals("GB Seal", seal.getSesSealInfoV2().getProperty().getName().getString());
		assertArrayEquals(Fixtures.CERT.getEncoded(), seal.getCert().getOctets());
		assertEquals("1.2.840.113549.1.1.5", seal.getSignAlgID().getId());
		assertArrayEquals(new byte[] { 1, 2, 3 }, seal.getSignedValue().getBytes());
		assertEquals(30, seal.getSesSealInfoV2().getPicture().getHeight().getValue().intValue());

		SESeal sesSeal = new SESeal();
		// gbloadByXML is given the same Base64 DER text and returns 0 when it reads it.
		assertEquals(0, sesSeal.gbloadByXML(b64));
		assertEquals("GB Seal", sesSeal.getSealInfo().getProperty().getName());
		assertEquals(Fixtures.CERT_B64, sesSeal.getSealInfo().getProperty().getCert());
		// picture sizes are scaled by 3.9
		assertEquals(156f, sesSeal.getSealInfo().getPicture().getWidth(), 0.01);
		// The width check above is 40 × 3.9 = 156. The picture data comes back as the same Base64
		// PNG that was decoded into the seal.
		assertEquals(Fixtures.sealPng(), sesSeal.getSealInfo().getPicture().getData());
		// A two-byte input that is not a full seal gives code 9 rather than an exception.
		assertEquals(9, new SESeal().gbloadByXML(Base64.encode(new byte[] { 0x30, 0x00 })));
	}

	@Test
	public void tbsSignEncodesAndDecodes() throws Exception {
		GBSESeal seal = ASN1Utils.getSeSeal(gbSeal());
		// The extension data is a sequence holding one sequence, which holds one UTF8 string.
		SESExtData ext = SESExtData.getInstance(new DERSequence(new DERSequence(new DERUTF8String("ext"))));
		TBSSign tbs = new TBSSign(1, seal, new Date(), Base64.encode(new byte[] { 9, 8, 7 }), "props", ext);
		// Decoding starts from the DER bytes rather than the object in memory, so
		// TBSSign.getInstance's parsing is exercised.
		TBSSign back = TBSSign.getInstance(ASN1Primitive.fromByteArray(tbs.getEncoded("DER")));
		// the extension data is read back, so the decoded structure encodes to the bytes that were signed
		assertArrayEquals(tbs.getEncoded("DER"), back.getEncoded("DER"));
		SESSealInfo info = seal.getSesSealInfoV2();
		// The seal info is rebuilt with ext so the SESSealInfo round trip also covers the
		// extension field, which gbSeal left null.
		info = new SESSealInfo(info.getHeader(), "ES-GB", info.getProperty(), info.getPicture(), ext);
		assertArrayEquals(info.getEncoded("DER"),
				SESSealInfo.getInstance(ASN1Primitive.fromByteArray(info.getEncoded("DER"))).getEncoded("DER"));
		assertEquals(1, back.getVersion().getValue().intValue());
		assertEquals("ES-GB", back.getSeSeal().getSesSealInfoV2().getEsID().getString());
		assertArrayEquals(new byte[] { 9, 8, 7 }, back.getDataHash().getBytes());
		assertEquals("props", back.getPropertyInfo().getString());
	}

	@Test
	public void certDigestListEncodesAsSequenceOfDigests() throws Exception {
		// A list with no certificates and a single sha1-typed digest of two bytes.
		SESCertList list = new SESCertList(null, new CertDigestObject[] { new CertDigestObject("sha1",
				new byte[] { 1, 2 }) }, 2);
		ASN1Sequence seq = ASN1Sequence.getInstance(list.toASN1Primitive());
		ASN1Sequence digest = ASN1Sequence.getInstance(seq.getObjectAt(0));
		// The first element of the encoded list is the digest sequence itself, and the digest's
		// first element is its type string.
		assertEquals("sha1", digest.getObjectAt(0).toString());
		assertNull(list.getCerts());
		SESCertList back = SESCertList.getInstance(ASN1Primitive.fromByteArray(list.getEncoded("DER")));
		assertEquals(1, back.getCertDigestList().length);
		// Re-encoding the decoded list must give the same bytes.
		assertArrayEquals(list.getEncoded("DER"), back.getEncoded("DER"));
	}
}
