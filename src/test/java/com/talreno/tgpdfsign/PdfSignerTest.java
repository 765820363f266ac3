/*
 * Exercises PdfSigner and PdfSignImpl end to end on PDFs built by Fixtures. Each test signs at a
 * keyword, at given positions, or by a deferred flow that hashes first and merges the signature
 * later. The output goes to a temporary file, which SignUtil.getAllSignInfo reads back to check
 * the verify flag, the signer, the seal and the time source. Results are int status codes: 0 for
 * success, 1051 for a keyword that is not found, and 4003 for a field name missing from the
 * reserved file. Temporary outputs are marked deleteOnExit so runs leave no files behind.
 */
package com.talreno.tgpdfsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.talreno.tgpdfsign.sign.SignBean;
import com.talreno.tgpdfsign.sign.SignUtil;

import com.talreno.tgpdfsign.sign.PdfSignImpl;
import com.talreno.tgpdfsign.sign.PdfSigner;
import com.talreno.tgpdfsign.sign.SignaturePos;
import com.talreno.tgpdfsign.signature.DetachSignature;
import com.talreno.tgpdfsign.signature.Signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PdfSignerTest {

	@Test
	public void signsAtKeywordAndReadsBackVerified() throws Exception {
		File src = Fixtures.file(Fixtures.pdf(1));
		Fixtures.KeySigner keySigner = new Fixtures.KeySigner();
		File dst = File.createTempFile("signed", ".pdf");
		dst.deleteOnExit();
		PdfSigner signer = Fixtures.signer(src);
		assertEquals(0, signer.sign(Fixtures.KEYWORD, 20, 10, "user", keySigner));
		assertTrue(signer.result().length > 0);
		// file() reports success as a boolean after writing the same signed bytes that result()
		// just showed to be non-empty.
		assertTrue(signer.file(dst.getPath()));

		List<SignBean> signs = new SignUtil().getAllSignInfo(dst.getPath());
		assertEquals(1, signs.size());
		SignBean sign = signs.get(0);
		// A verify flag of 1 is the passing value; signsAtGivenPositions shows 0 for a signature
		// that no longer covers the file.
		assertEquals(1, sign.getSignInfo().getVerify());
		assertEquals("Test Signer", sign.getCertInfo().getCn());
		assertEquals("Test Seal", sign.getSealName());
		// The time source reads "local" because no timestamp authority URL was given;
		// TimestampTest shows "tsa" when one answers.
		assertEquals("local", sign.getSignInfo().getTimeFrom());
	}

	@Test
	public void signsAPdfGivenAsBytesWithItsOwnerPassword() throws Exception {
		PdfReader reader = new PdfReader(Fixtures.pdf(2));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(reader, out);
		// Only an owner password is set (the user password is null), so the file opens freely, but
		// changing it needs "owner9", which is why that password goes to PdfSigner.create with the
		// bytes.
		stamper.setEncryption(null, "owner9".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
		stamper.close();
		PdfSigner signer = Fixtures.signer(PdfSigner.create("locked.pdf", out.toByteArray(), "owner9"));
		// the keyword stands on both pages: the second signature reopens the signed bytes
		assertEquals(0, signer.sign(Fixtures.KEYWORD, 20, 10, "user", new Fixtures.KeySigner()));
	}

	private static List<SignBean> readBack(File file) {
		return new SignUtil().getAllSignInfo(file.getPath());
	}

	private static File tmp() throws Exception {
		File f = File.createTempFile("out", ".pdf");
		f.deleteOnExit();
		return f;
	}

	@Test
	public void signsAtGivenPositions() throws Exception {
		PdfSigner signer = Fixtures.signer(Fixtures.file(Fixtures.pdf(2)));
		List<Signature> positions = Arrays.asList(new Signature(1, "1", 150, 300), new Signature(1, "2", 350, 300));
		assertEquals(0, signer.sign(positions, "user", new Fixtures.KeySigner()));
		File dst = tmp();
		signer.file(dst.getPath());

		List<SignBean> signs = readBack(dst);
		assertEquals(2, signs.size());
		// the first signature no longer covers the whole file; the last one verifies
		assertEquals(0, signs.get(0).getSignInfo().getVerify());
		assertEquals(1, signs.get(1).getSignInfo().getVerify());
	}

	@Test
	public void deferredSigningMergesTheSignatureIntoTheField() throws Exception {
		File reserved = tmp();
		List<DetachSignature> signatures = new ArrayList<DetachSignature>();
		// hash() writes a copy with a reserved signature field to the last path and fills the list
		// with DetachSignature entries holding the field name and a Base64 SHA-1 hash; the
		// signature itself is made outside the PDF.
		assertEquals(0, Fixtures.signer(Fixtures.file(Fixtures.pdf(1))).hash(signatures, Fixtures.KEYWORD, 30, 0,
				"SHA-1", reserved.getPath()));
		DetachSignature signature = signatures.get(0);
		assertNotNull(signature.getField());
		String signed = Fixtures.signHash(signature.getHashB64());

		File dst = tmp();
		// The reserved file is read, not consumed: the same file and signed value are merged again
		// by the second method below.
		assertEquals(0, new PdfSignImpl().mergeSignatureIntoPDF(signed, signature.getField(), reserved.getPath(),
				dst.getPath(), null, null));
		assertEquals(1, readBack(dst).get(0).getSignInfo().getVerify());

		File dst2 = tmp();
		assertEquals(0, new PdfSignImpl().mergeSignatureIntoTempPDF(signed, reserved.getPath(), dst2.getPath(), null,
				signature.getField()));
		assertEquals(1, readBack(dst2).get(0).getSignInfo().getVerify());
		// 4003 is the code for a field name that the reserved file does not contain.
		assertEquals(4003, new PdfSignImpl().mergeSignatureIntoTempPDF(signed, reserved.getPath(), tmp().getPath(),
				null, "NoSuchField"));
	}

	@Test
	public void findsKeywordPositions() throws Exception {
		File src = Fixtures.file(Fixtures.pdf(2));
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReader(src.getPath(), "");
		// the keyword is drawn in two chunks, "SIG" and "NHERE"
		assertEquals("1,100.0,700.0|2,100.0,700.0", impl.SearchKeyword(Fixtures.KEYWORD));
		impl.setReader(src.getPath(), "");
		// SearchKeywordMatch reads its argument as a regular expression, while SearchKeyword
		// matches it literally and so finds nothing for the pattern text.
		assertEquals("1,100.0,700.0|2,100.0,700.0", impl.SearchKeywordMatch("S[A-Z]+E"));
		impl.setReader(src.getPath(), "");
		assertEquals("", impl.SearchKeyword("S[A-Z]+E"));

		PdfSigner signer = Fixtures.signer(src);
		// Each hit is shifted by the given offsets: page 2's hit at (100, 700) with 10 and -5
		// gives (110, 695).
		List<SignaturePos> positions = signer.parseSignaturePos(4, Fixtures.KEYWORD, null, 10, -5, 3);
		assertEquals(2, positions.size());
		assertEquals("2", positions.get(1).getPage());
		assertEquals(110f, positions.get(1).getX(), 0.01);
		assertEquals(695f, positions.get(1).getY(), 0.01);
		try {
			// An absent keyword makes parseSignaturePos throw, while sign reports the same case as
			// the code 1051 below.
			signer.parseSignaturePos(4, "ABSENT", null, 0, 0, 0);
			fail();
		} catch (Exception expected) {
		}
		assertEquals(1051, signer.sign("ABSENT", 0, 0, "user", new Fixtures.KeySigner()));
	}
}
