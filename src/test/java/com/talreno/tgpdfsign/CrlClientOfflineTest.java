/*
 * Checks that CrlClientOffline returns exactly the CRL it was built with, whether it was given as
 * an X509CRL or as encoded bytes, and whatever certificate or URL is asked for.
 */
package com.talreno.tgpdfsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valvotra.tgtext.text.pdf.security.CrlClientOffline;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.util.Collection;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class CrlClientOfflineTest {

	@Test
	public void handsBackTheCrlItWasGiven() throws Exception {
		// Builds a one-entry CRL with the fixture name as issuer, signed with the fixture private
		// key.
		X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=Test Signer,O=Talreno"), new Date());
		builder.addCRLEntry(BigInteger.TEN, new Date(), 1);
		X509CRL crl = new JcaX509CRLConverter().getCRL(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(Fixtures.KEYS.getPrivate())));

		Collection<byte[]> fromCrl = new CrlClientOffline(crl).getEncoded(Fixtures.CERT, null);
		assertEquals(1, fromCrl.size());
		assertArrayEquals(crl.getEncoded(), fromCrl.iterator().next());
		// With a null certificate and an unrelated URL, the byte-array constructor still returns
		// the same encoding.
		assertArrayEquals(crl.getEncoded(),
				new CrlClientOffline(crl.getEncoded()).getEncoded(null, "http://unused").iterator().next());
	}
}
