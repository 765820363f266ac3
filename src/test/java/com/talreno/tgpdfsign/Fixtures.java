/*
 * Shared test material. The static block makes a fresh RSA key and a certificate signed by it,
 * once per class load. The class also generates PDFs carrying a keyword, builds seal and signature
 * XML strings, and signs a Base64 hash with the test key. The signer helpers set the seal and
 * certificate on a PdfSigner, and KeySigner wraps signHash as the PdfSigner callback.
 */
package com.talreno.tgpdfsign;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.talreno.tgpdfsign.sign.PdfSignImpl;
import com.talreno.tgpdfsign.sign.PdfSigner;
import com.talreno.tgpdfsign.sign.SignUtil;
import com.talreno.tgpdfsign.signature.Signature;
import com.valvotra.tgtext.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * What the tests share: a key and certificate, PDFs with a keyword, a seal, a signer.
 */
public final class Fixtures {
	public static final KeyPair KEYS;
	public static final X509Certificate CERT;
	public static final String CERT_B64;
	/**
	 * pdf() draws this text on every page, and keyword signing searches for it.
	 */
	public static final String KEYWORD = "SIGNHERE";

	static {
		try {
			// A 2048-bit RSA pair is created once per class load, so each test run uses a new key
			// and certificate.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KEYS = kpg.generateKeyPair();
			X500Name name = new X500Name("CN=Test Signer,O=Talreno");
			long now = System.currentTimeMillis();
			// Issuer and subject are the same name and the certificate is signed with its own key.
			// The serial is the current time in milliseconds, and validity runs from one day
			// (86400000 ms) before now to 365 days after.
			CERT = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
					BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 365 * 86400000L), name,
					KEYS.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate())));
			CERT_B64 = Base64.encode(CERT.getEncoded());
		} catch (Exception ex) {
			// Any failure becomes IllegalStateException, so the class fails to initialise and
			// every test touching Fixtures errors.
			throw new IllegalStateException(ex);
		}
	}

	private Fixtures() {
	}

	/**
	 * A4 pages; the keyword is drawn on each at (100, 700) in two text chunks, "SIG" and "NHERE".
	 */
	public static byte[] pdf(int pages) throws Exception {
		Document doc = new Document(PageSize.A4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		doc.open();
		// Pages are numbered from 1; newPage is called only before the second and later pages, so
		// exactly pages pages are written.
		for (int p = 1; p <= pages; p++) {
			if (p > 1)
				doc.newPage();
			PdfContentByte cb = writer.getDirectContent();
			cb.beginText();
			cb.setFontAndSize(BaseFont.createFont(), 12);
			cb.setTextMatrix(100, 700);
			// Two showText calls put the keyword into two text chunks, the case that
			// LocationTextExtractionStrategy handles by joining text character by character.
			cb.showText("SIG");
			cb.showText("NHERE");
			cb.endText();
		}
		doc.close();
		return out.toByteArray();
	}

	public static File file(byte[] content) throws Exception {
		// The temp file is removed when the JVM exits.
		File f = File.createTempFile("tgpdfsign", ".pdf");
		f.deleteOnExit();
		Files.write(f.toPath(), content);
		return f;
	}

	public static String sealPng() {
		return PdfSignImpl.GenerateImage("Test Seal", 1, 20, "255,0,0", 100, 100);
	}

	/**
	 * The seal XML that SESeal.loadByXML reads, Base64 encoded.
	 */
	public static String seal(String pictureXml) throws Exception {
		// The picture XML sits between PropertyInfo and the end of SealInfo, so tests can pass
		// another picture or none.
		String xml = "<SESeal><Header><ID>ES</ID><version>4</version><Vid>TG</Vid></Header>"
				+ "<SealInfo><esID>ES-1</esID><PropertyInfo><type>1</type><name>Test Seal</name><cert>" + CERT_B64
				+ "</cert><createDate>2026-01-01 08:00:00</createDate></PropertyInfo>" + pictureXml + "</SealInfo>"
				+ "<SignInfo><cert>" + CERT_B64 + "</cert><signatureAlgorithm>SGD_SHA1_RSA</signatureAlgorithm>"
				+ "<signData>c2ln</signData><signDate>2026-01-01 08:00:00</signDate></SignInfo></SESeal>";
		// Encoding as UTF-8 before Base64 matches how SignExample hands its seal to setSignSeal.
		return Base64.encode(xml.getBytes("UTF-8"));
	}

	public static String seal() throws Exception {
		return seal("<PictrueInfo><type>png</type><data>" + sealPng()
				+ "</data><width>100</width><height>100</height></PictrueInfo>");
	}

	/**
	 * The signature XML that PdfSignImpl.SetSignatureInfo reads.
	 */
	public static String signatureXml(int signType, String page, float x, float y, String sealData) {
		// SID-1 comes back as signId in GetAllSignature, which PdfSignImplTest checks.
		Signature signature = new Signature(signType, page, x, y);
		signature.setSid("SID-1");
		signature.setCertB64(CERT_B64);
		signature.setSealData(sealData);
		return signature.ToSignXMLString();
	}

	public static String signHash(String hashB64) {
		// The private key is passed in its encoded form, and the certificate as the bytes decoded
		// from CERT_B64.
		return Base64.encode(new SignUtil().signSummary(Base64.decode(hashB64), KEYS.getPrivate().getEncoded(),
				Base64.decode(CERT_B64)));
	}

	public static PdfSigner signer(File src) throws Exception {
		return signer(PdfSigner.create(src.getPath()));
	}

	/**
	 * The signer with the test seal and certificate set.
	 */
	public static PdfSigner signer(PdfSigner signer) throws Exception {
		signer.setSignSeal("SEAL-1", seal());
		signer.setSignCert("CERT-1", CERT_B64);
		return signer;
	}

	/**
	 * The caller's part of PdfSigner: signs the hash with the test key through SignUtil.signSummary.
	 */
	public static class KeySigner implements PdfSigner.IPdfSign {
		private String result;

		public int sign(String userId, String hashB64) {
			return sign(userId, hashB64, null);
		}

		/**
		 * Always returns 0. userId and code are ignored, and the latest signature is kept for
		 * signature().
		 */
		public int sign(String userId, String hashB64, String code) {
			result = signHash(hashB64);
			return 0;
		}

		public String signature() {
			return result;
		}
	}
}
