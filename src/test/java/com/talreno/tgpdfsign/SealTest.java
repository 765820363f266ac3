/*
 * Checks that SESeal.loadByXML parses the Base64 seal XML from Fixtures into its name, type,
 * certificate and picture, and returns 0 on success or a nonzero code on bad input, and that the
 * seal's picture renders to iText images, whole or cut into strips, after a watermark is set.
 */
package com.talreno.tgpdfsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.itextpdf.text.Image;
import com.talreno.tgpdfsign.seal.SESeal;
import com.talreno.tgpdfsign.seal.SES_ESPictrueInfo;
import com.valvotra.tgtext.util.XmlUtil;

import java.util.List;

import org.junit.Test;

public class SealTest {

	@Test
	public void loadsTheSealXml() throws Exception {
		SESeal seal = new SESeal();
		assertEquals(0, seal.loadByXML(Fixtures.seal()));
		assertEquals("Test Seal", seal.getSealInfo().getProperty().getName());
		assertEquals("1", seal.getSealInfo().getProperty().getType());
		assertEquals(Fixtures.CERT_B64, seal.getSealInfo().getProperty().getCert());
		assertEquals(100f, seal.getSealInfo().getPicture().getWidth(), 0);
		assertEquals(Fixtures.seal(), seal.getData());

		// a picture without a height fails the seal info
		assertEquals(3, new SESeal().loadByXML(Fixtures.seal("<PictrueInfo><type>png</type><data>AA==</data>"
				+ "<width>1</width></PictrueInfo>")));
		// Text that decodes from Base64 but is not well-formed XML gives code 9 rather than an
		// exception.
		assertEquals(9, new SESeal().loadByXML(com.valvotra.tgtext.util.Base64.encode("<a>".getBytes())));
	}

	@Test
	public void pictureWithWatermarkGivesImages() throws Exception {
		SESeal seal = new SESeal();
		seal.loadByXML(Fixtures.seal());
		SES_ESPictrueInfo picture = seal.getSealInfo().getPicture();
		picture.setWaterMark(XmlUtil.parseStringToXML(
				"<waterMark><text>COPY</text><red>10</red><green>20</green><blue>30</blue></waterMark>")
				.getDocumentElement());
		Image whole = picture.getImage();
		assertNotNull(whole);

		// GetImage(3) gives three strips, each the full height, of width whole/3 truncated to an
		// int; a count of 0 gives null.
		List<Image> strips = picture.GetImage(3);
		assertEquals(3, strips.size());
		assertEquals((int) whole.getWidth() / 3, (int) strips.get(2).getWidth());
		assertEquals(whole.getHeight(), strips.get(0).getHeight(), 0);
		assertNull(picture.GetImage(0));

		// Empty picture data makes getImage return null instead of throwing.
		picture.setData("");
		assertNull(picture.getImage());
	}
}
