/*
 * Exercises PdfSignImpl end to end on generated PDFs. It covers signing chosen pages and across
 * pages, GB seal signatures, merging signatures given as XML, and deleting the last signature. It
 * also checks positions on rotated pages, seal image generation, and the reader codes and
 * signature list. Most tests sign through the helper sign, which runs the calls in a fixed order
 * and signs the SHA-1 of the content returned by GetFileContent with the test key.
 */
package com.talreno.tgpdfsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.talreno.tgpdfsign.sign.PdfSignImpl;
import com.talreno.tgpdfsign.sign.PdfSigner;
import com.talreno.tgpdfsign.sign.SignUtil;
import com.talreno.tgpdfsign.signature.Signature;
import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class PdfSignImplTest {

	/**
	 * Decodes the Base64 content, takes its SHA-1 digest and re-encodes that, giving the hash
	 * handed to AddSignData.
	 */
	private static String sha1(String contentB64) throws Exception {
		return Base64.encode(MessageDigest.getInstance("SHA-1").digest(Base64.decode(contentB64)));
	}

	/**
	 * SetSignatureInfo, CreateSignStamper, GetFileContent, AddSignData, GetOutputB64: the signed file.
	 */
	private static byte[] sign(byte[] pdf, String signatureXml) throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		assertEquals(0, impl.setReaderByte(pdf));
		assertEquals(0, impl.SetSignatureInfo(signatureXml));
		assertEquals(0, impl.CreateSignStamper());
		// GetFileContent is read after CreateSignStamper. The same hash goes to the key signer
		// and, as the second argument, to AddSignData.
		String hash = sha1(impl.GetFileContent());
		assertEquals(0, impl.AddSignData(Fixtures.signHash(hash), hash));
		return Base64.decode(impl.GetOutputB64());
	}

	private static int widgets(PdfReader reader, int page) {
		PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
		// A page with no Annots array counts as 0.
		return null == annots ? 0 : annots.size();
	}

	@Test
	public void signsChosenPagesAndAcrossPages() throws Exception {
		// For signType 2 and 3, the range "1-2" on a 3-page file must put annotations on pages 1
		// and 2 only and give a signature whose verify is 1.
		for (int signType : new int[] { 2, 3 }) {
			byte[] signed = sign(Fixtures.pdf(3), Fixtures.signatureXml(signType, "1-2", 200, 400, Fixtures.seal()));
			PdfReader reader = new PdfReader(signed);
			assertTrue(widgets(reader, 1) > 0);
			assertTrue(widgets(reader, 2) > 0);
			assertEquals(0, widgets(reader, 3));
			assertEquals(1, new SignUtil().getAllSignInfo(signed, null).get(0).getSignInfo().getVerify());
		}
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(Fixtures.pdf(2));
		impl.SetSignatureInfo(Fixtures.signatureXml(3, "5", 200, 400, Fixtures.seal()));
		// Ranges outside the document give 1024: page 5 of 2, page 0, and pages 7-8.
		assertEquals(1024, impl.CreateSignStamper());
		impl.setReaderByte(Fixtures.pdf(2));
		impl.SetSignatureInfo(Fixtures.signatureXml(1, "0", 200, 400, Fixtures.seal()));
		assertEquals(1024, impl.CreateSignStamper());
		impl.setReaderByte(Fixtures.pdf(2));
		impl.SetSignatureInfo(Fixtures.signatureXml(2, "7-8", 200, 400, Fixtures.seal()));
		assertEquals(1024, impl.CreateSignStamper());
	}

	@Test
	public void gbSealSignatureKeepsItsValue() throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(Fixtures.pdf(1));
		// The seal is centred at x 580, so its right edge is at 580 + 122 / 2 = 641, past the page
		// width of 595.
		assertEquals(0, impl.gbSetSignatureInfo(Fixtures.signatureXml(1, "1", 580, 400, GbSealTest.gbSeal())));
		// the seal is 122 wide: centred at 580 it leaves the 595 wide page
		assertEquals(1025, impl.gbCreateSignStamper());

		impl.setReaderByte(Fixtures.pdf(1));
		assertEquals(0, impl.gbSetSignatureInfo(Fixtures.signatureXml(1, "1", 300, 400, GbSealTest.gbSeal())));
		assertEquals(0, impl.gbCreateSignStamper());
		// These bytes go to AddSignData as the signature value and are checked below to come back
		// at the start of the stored signature.
		byte[] value = { 0x30, 0x03, 0x02, 0x01, 0x07 };
		assertEquals(0, impl.AddSignData(Base64.encode(value), sha1(impl.GetFileContent())));
		byte[] signed = Base64.decode(impl.GetOutputB64());

		AcroFields af = new PdfReader(signed).getAcroFields();
		assertEquals(new PdfName("tg.seal.detached"),
				af.getSignatureDictionary(af.getSignatureNames().get(0)).get(PdfName.SUBFILTER));
		impl.setReaderByte(signed);
		List<String> seals = impl.getAllSeSealSignature();
		assertEquals(1, seals.size());
		// copyOf keeps only the first five bytes, so any bytes after them in the stored signature
		// are not compared.
		assertArrayEquals(value, Arrays.copyOf(Base64.decode(seals.get(0)), value.length));
		// no PKCS#7 to read in a GB seal: the list leaves it out and stays whole
		assertEquals(0, XmlUtil.parseStringToXML(impl.GetAllSignature()).getElementsByTagName("signInfo").getLength());
	}

	@Test
	public void mergePdfAddsEachSignatureOfTheMergeXml() throws Exception {
		File src = Fixtures.file(Fixtures.pdf(1));
		// A signature XML template: the first %d fills the x position and the second the signId
		// number. The signature value signs a hash of 20 zero bytes.
		String signature = "<signature><signCert>" + Fixtures.CERT_B64 + "</signCert>"
				+ "<rect><x>%d</x><y>300</y><width>100</width><height>100</height></rect><pageNo>1</pageNo>"
				+ "<dateTime>2026-01-01 08:00:00</dateTime><signId>M%d</signId><mergeRange>0</mergeRange>"
				+ "<imageContent>" + Fixtures.sealPng() + "</imageContent><signContent>"
				+ Fixtures.signHash(Base64.encode(new byte[20])) + "</signContent></signature>";
		File dst = File.createTempFile("merged", ".pdf");
		dst.deleteOnExit();
		// Two signatures, at x 150 and 400 with ids M1 and M2, must give two signature fields.
		assertEquals(0, new PdfSignImpl().mergePdf(src.getPath(), "", "<merge>" + String.format(signature, 150, 1)
				+ String.format(signature, 400, 2) + "</merge>", dst.getPath()));
		assertEquals(2, new PdfReader(dst.getPath()).getAcroFields().getSignatureNames().size());
		// a signature value larger than the space kept for it
		String tooLarge = signature.replaceFirst("<signContent>[^<]*", "<signContent>" + Base64.encode(new byte[7000]));
		// Base64 of 7000 zero bytes is 9336 characters, and mergePdf refuses it with 4003.
		assertEquals(4003, new PdfSignImpl().mergePdf(src.getPath(), "", "<merge>" + String.format(tooLarge, 150, 1)
				+ "</merge>", dst.getPath()));
	}

	private static String xrefIds(String file) {
		PdfSignImpl impl = new PdfSignImpl();
		// Opens the file and reads each signature's xrefId from the GetAllSignature XML, joined
		// with commas in list order.
		impl.setReader(file, "");
		NodeList ids = XmlUtil.parseStringToXML(impl.GetAllSignature()).getElementsByTagName("xrefId");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.getLength(); i++)
			sb.append(i > 0 ? "," : "").append(ids.item(i).getTextContent());
		impl.closePDF();
		return sb.toString();
	}

	@Test
	public void deletesOnlyTheLastSignature() throws Exception {
		File src = Fixtures.file(Fixtures.pdf(1));
		PdfSigner signer = Fixtures.signer(src);
		// The second signing starts from the bytes of the first, so the file ends up holding two
		// signatures in signing order.
		signer.sign(Arrays.asList(new Signature(1, "1", 150, 300)), "user", new Fixtures.KeySigner());
		byte[] once = signer.result();
		signer = Fixtures.signer(PdfSigner.create(src.getPath(), once));
		signer.sign(Arrays.asList(new Signature(1, "1", 400, 300)), "user", new Fixtures.KeySigner());
		File twice = Fixtures.file(signer.result());

		String[] ids = xrefIds(twice.getPath()).split(",");
		assertEquals(2, ids.length);
		// Deleting the older signature gives 5 and an unknown id gives 2. Only the last one,
		// ids[1], is removed with 0, after which the file equals the once-signed bytes and lists
		// only ids[0].
		assertEquals(5, new PdfSignImpl().DeleteSignature(twice.getPath(), Integer.parseInt(ids[0])));
		assertEquals(2, new PdfSignImpl().DeleteSignature(twice.getPath(), 99999));
		assertEquals(0, new PdfSignImpl().DeleteSignature(twice.getPath(), Integer.parseInt(ids[1])));
		assertArrayEquals(once, Files.readAllBytes(twice.toPath()));
		assertEquals(ids[0], xrefIds(twice.getPath()));
	}

	@Test
	public void signaturePositionFollowsPageRotation() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(new PdfReader(Fixtures.pdf(4)), out);
		for (int page = 2; page <= 4; page++)
			stamper.getReader().getPageN(page).put(PdfName.ROTATE, new PdfNumber((page - 1) * 90));
		stamper.close();
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(out.toByteArray());

		// an A4 page is 595 x 842; the location is (100, 200), the offset (10, 20)
		float[][] expected = { { 110, 220 }, { 210, 515 }, { 505, 662 }, { 652, 120 } };
		for (int page = 1; page <= 4; page++) {
			Signature signature = impl.getSignature(1, new String[] { String.valueOf(page), "100", "200" }, 10, 20);
			assertEquals(expected[page - 1][0], signature.getPosX(), 0.01);
			assertEquals(expected[page - 1][1], signature.getPosY(), 0.01);
		}
		// A location without a y value gives null.
		assertEquals(null, impl.getSignature(1, new String[] { "1", "100" }, 0, 0));
	}

	/**
	 * The 60 s limit makes a line-breaking loop that never ends fail the test instead of hanging
	 * it.
	 */
	@Test(timeout = 60000)
	public void generatesAPngOfTheText() throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decode(Fixtures.sealPng())));
		assertNotNull(image);
		assertTrue(image.getWidth() > 10 && image.getHeight() > 10);
		// a text wider than the image is broken into lines, each drawn whole
		image = ImageIO.read(new ByteArrayInputStream(Base64.decode(
				PdfSignImpl.GenerateImage("Example Seal of a long name", 1, 20, "255,0,0", 100, 100))));
		// Every pixel of the first and last columns must be 0 (fully transparent), so no line
		// reaches the edges.
		for (int y = 0; y < image.getHeight(); y++)
			assertTrue(image.getRGB(0, y) == 0 && image.getRGB(image.getWidth() - 1, y) == 0);
		// Empty text gives an empty string rather than an image.
		assertEquals("", PdfSignImpl.GenerateImage("", 1, 20, "255,0,0", 100, 100));
		// an image narrower than one character: a character a line
		assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.decode(
				PdfSignImpl.GenerateImage("Seal", 1, 20, "255,0,0", 5, 100)))));
	}

	@Test
	public void readerCodesAndSignatureList() throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		// An empty or null path gives 1002, and content that is not a PDF or a missing file gives
		// 1011.
		assertEquals(1002, impl.setReader("", ""));
		assertEquals(1002, impl.setReader(null));
		File garbage = Fixtures.file("not a pdf".getBytes());
		assertEquals(1011, impl.setReader(garbage.getPath(), ""));
		assertEquals(1011, impl.setReader(garbage.getPath() + ".missing"));

		assertEquals(0, impl.setReaderByte(Fixtures.pdf(3)));
		assertEquals(3, impl.GetPageNum());
		// An unsigned file lists its signatures as an empty string, not as an empty XML document.
		assertEquals("", impl.GetAllSignature());

		byte[] signed = sign(Fixtures.pdf(1), Fixtures.signatureXml(1, "1", 200, 400, Fixtures.seal()));
		impl.setReaderByte(signed);
		String all = impl.GetAllSignature();
		assertEquals(1, XmlUtil.parseStringToXML(all).getElementsByTagName("signInfo").getLength());
		assertTrue(all.contains("<verify>1</verify>"));
		assertTrue(all.contains("<signId>SID-1</signId>"));

		// a field name with markup characters, as another program may write it
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(new PdfReader(signed), out);
		// The new name holds &, < and >, which XML output has to escape, and getAllSignInfo must
		// still return it unchanged.
		stamper.getAcroFields().renameField("Signature1", "R&D <1>");
		stamper.close();
		assertEquals("R&D <1>", new SignUtil().getAllSignInfo(out.toByteArray(), null).get(0).getSignInfo()
				.getSignatureName());
	}
}
