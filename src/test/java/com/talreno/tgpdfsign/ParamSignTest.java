/*
 * Checks ParamSign.loadByXML on full, minimal and faulty sign XML. It covers the values of each
 * part after a full load, optional parts left null when they are absent, and the return code that
 * each kind of failure yields.
 */
package com.talreno.tgpdfsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talreno.tgpdfsign.param.ParamSign;

import org.junit.Test;

public class ParamSignTest {

	/**
	 * The file part shared by the tests, with a page, a decimal x, a y and a keyword.
	 */
	private static final String FILE = "<file><fileName>a.pdf</fileName><posPage>1</posPage><posX>10.5</posX>"
			+ "<posY>20</posY><keyword>SIGNHERE</keyword></file>";

	@Test
	public void loadsEveryPart() {
		ParamSign param = new ParamSign();
		assertEquals(0, param.loadByXML("<sign><signType>4</signType>" + FILE
				+ "<cert><authType>3</authType><mobile>123</mobile><userPwd>pw</userPwd></cert>"
				+ "<seal><sealType>2</sealType><approveText>OK</approveText><approveSize>14</approveSize>"
				+ "<approveWidth></approveWidth><sealId>7</sealId></seal>"
				+ "<waterMark><text>COPY</text><red>1</red><green>2</green><blue>3</blue></waterMark>"
				+ "<qrCode><content>https://example.test/v</content></qrCode></sign>"));
		assertEquals(4, param.getSignType());
		assertEquals("SIGNHERE", param.getFile().getKeyword());
		assertEquals(10.5f, param.getFile().getPosX(), 0);
		// authType 3 in the input is expected back as "pho".
		assertEquals("pho", param.getCert().getAuthType());
		assertEquals(14, param.getSeal().getFontSize());
		// approveWidth is empty in the input, yet the width read back is 161.
		assertEquals(161f, param.getSeal().getWidth(), 0);
		assertEquals(7, param.getSeal().getSealId());
		assertEquals("COPY", param.getWm().getText());
		assertEquals(3, param.getWm().getBlue());
		assertEquals("https://example.test/v", param.getQrcode().getContent());
	}

	@Test
	public void optionalPartsStayUnset() {
		ParamSign param = new ParamSign();
		assertEquals(0, param.loadByXML("<sign><signType>1</signType>" + FILE + "</sign>"));
		assertNull(param.getSeal());
		assertNull(param.getWm());
		assertNull(param.getQrcode());
	}

	@Test
	public void givesTheCodeOfWhatFails() {
		// Codes seen here: 5100 for blank text, 5101 for malformed XML or a signType that is not a
		// number, and 5102 when the file part is missing or its posX does not parse.
		assertEquals(5100, new ParamSign().loadByXML(" "));
		assertEquals(5101, new ParamSign().loadByXML("<sign><file>"));
		assertEquals(5101, new ParamSign().loadByXML("<sign><signType>x</signType></sign>"));
		assertEquals(5102, new ParamSign().loadByXML("<sign><signType>1</signType></sign>"));
		// signType 4 needs a keyword in the file element
		assertEquals(5, new ParamSign().loadByXML("<sign><signType>4</signType><file><fileName>a</fileName>"
				+ "<posX>1</posX><posY>2</posY></file></sign>"));
		assertEquals(5102, new ParamSign().loadByXML("<sign><signType>1</signType><file><fileName>a</fileName>"
				+ "<posPage>1</posPage><posX>x</posX><posY>2</posY></file></sign>"));
		// Codes from the cert, seal, waterMark and qrCode parts come back as those parts give
		// them, so the same 1 or 9 can come from different parts.
		assertEquals(1, new ParamSign().loadByXML("<sign>" + FILE + "<cert><authType>2</authType></cert></sign>"));
		assertEquals(2, new ParamSign().loadByXML("<sign>" + FILE + "<cert><authType>1</authType></cert></sign>"));
		assertEquals(9, new ParamSign().loadByXML("<sign>" + FILE + "<seal><sealType></sealType></seal></sign>"));
		// Only red is given, so green is the first missing colour and ParamWaterMark returns 3.
		assertEquals(3, new ParamSign().loadByXML("<sign>" + FILE
				+ "<waterMark><text>T</text><red>1</red></waterMark></sign>"));
		assertEquals(9, new ParamSign().loadByXML("<sign>" + FILE
				+ "<waterMark><text>T</text><red>red</red></waterMark></sign>"));
		assertEquals(1, new ParamSign().loadByXML("<sign>" + FILE + "<qrCode><content/></qrCode></sign>"));
	}
}
