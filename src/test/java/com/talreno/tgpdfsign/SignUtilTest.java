/*
 * Checks SignUtil's CMS signing and its certificate and key readers against the Fixtures key pair
 * and certificate, and the rule SignBean uses to settle a signature's verify flag. Signed outputs
 * are parsed with BouncyCastle, and their signer is verified against Fixtures.CERT before the
 * embedded content is compared with the input. The key and certificate are written to temporary
 * PEM files so that the file readers see real PEM text. The verify cases vary one signInfo field
 * at a time to show which condition turns the flag to 0.
 */
package com.talreno.tgpdfsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talreno.tgpdfsign.sign.SignBean;
import com.talreno.tgpdfsign.sign.SignUtil;
import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;

import java.io.File;
import java.io.FileWriter;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.openssl.PEMWriter;
import org.junit.Test;

public class SignUtilTest {

	/**
	 * Only the first signer is checked, so one signer per CMS is assumed; the assertion inside
	 * makes a bad signature fail the calling test, and getSignedContent works only because the
	 * content is attached.
	 */
	private static byte[] verifiedContent(byte[] cms) throws Exception {
		CMSSignedData data = new CMSSignedData(cms);
		SignerInformation signer = (SignerInformation) data.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(Fixtures.CERT)));
		return (byte[]) data.getSignedContent().getContent();
	}

	@Test
	public void signsWithTheKeyAndCertificate() throws Exception {
		String cms = SignUtil.Pkcs7Sign("plain text", Fixtures.KEYS.getPrivate(), Fixtures.CERT);
		assertArrayEquals("plain text".getBytes(), verifiedContent(Base64.decode(cms)));
		// SHA-256, not the collision-broken SHA-1
		assertEquals("2.16.840.1.101.3.4.2.1", ((SignerInformation) new CMSSignedData(Base64.decode(cms))
				.getSignerInfos().getSigners().iterator().next()).getDigestAlgOID());

		byte[] summary = { 1, 2, 3, 4 };
		SignUtil util = new SignUtil();
		assertArrayEquals(summary, verifiedContent(util.signSummary(summary, Fixtures.KEYS.getPrivate().getEncoded(),
				Fixtures.CERT.getEncoded())));
		// One byte is not an encoded private key, so signSummary returns null instead of throwing.
		assertNull(util.signSummary(summary, new byte[] { 1 }, Fixtures.CERT.getEncoded()));
	}

	@Test
	public void readsCertificatesAndKeys() throws Exception {
		assertEquals(Fixtures.CERT, SignUtil.getCertFromBytes(Fixtures.CERT.getEncoded()));

		File certPem = File.createTempFile("cert", ".pem");
		File keyPem = File.createTempFile("key", ".pem");
		certPem.deleteOnExit();
		keyPem.deleteOnExit();
		try (PEMWriter writer = new PEMWriter(new FileWriter(certPem))) {
			writer.writeObject(Fixtures.CERT);
		}
		try (PEMWriter writer = new PEMWriter(new FileWriter(keyPem))) {
			writer.writeObject(Fixtures.KEYS.getPrivate());
		}
		assertEquals(Fixtures.CERT, SignUtil.getCertFromFile(certPem.getPath()));
		PrivateKey key = SignUtil.getPkFromFile(keyPem.getPath());
		// Comparing private exponents checks the key material whatever class the PEM reader
		// returns for the key.
		assertEquals(((RSAPrivateKey) Fixtures.KEYS.getPrivate()).getPrivateExponent(),
				((RSAPrivateKey) key).getPrivateExponent());
		// a certificate is no key pair
		assertNull(SignUtil.getPkFromFile(certPem.getPath()));
	}

	/**
	 * Builds a minimal signInfo element from the four strings and returns the verify flag that
	 * SignBean derives from them; dates are written as yyyy-MM-dd HH:mm:ss.
	 */
	private static int verify(String verify, String signDate, String certSDate, String certEDate) {
		return new SignBean(XmlUtil.parseStringToXML("<signInfo><name>S</name><verify>" + verify
				+ "</verify><signDate>" + signDate + "</signDate><certSDate>" + certSDate + "</certSDate><certEDate>"
				+ certEDate + "</certEDate></signInfo>").getDocumentElement()).getSignInfo().getVerify();
	}

	@Test
	public void verifyNeedsAnUnmodifiedSignatureInsideTheCertificateValidity() {
		// A stored 1 survives only when signDate lies within the certificate dates: 2026-06-01
		// falls between 2026-01-01 and 2099-01-01.
		assertEquals(1, verify("1", "2026-06-01 10:00:00", "2026-01-01 00:00:00", "2099-01-01 00:00:00"));
		assertEquals(0, verify("0", "2026-06-01 10:00:00", "2026-01-01 00:00:00", "2099-01-01 00:00:00"));
		// signed before the certificate was valid, the certificate expired, a date in another format
		assertEquals(0, verify("1", "2025-06-01 10:00:00", "2026-01-01 00:00:00", "2099-01-01 00:00:00"));
		assertEquals(0, verify("1", "2020-06-01 10:00:00", "2020-01-01 00:00:00", "2021-01-01 00:00:00"));
		assertEquals(0, verify("1", "2026/06/01", "2026-01-01 00:00:00", "2099-01-01 00:00:00"));
	}
}
