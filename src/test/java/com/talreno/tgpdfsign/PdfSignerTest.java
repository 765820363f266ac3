package com.talreno.tgpdfsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talreno.tgpdfsign.sign.SignBean;
import com.talreno.tgpdfsign.sign.SignUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class PdfSignerTest {

	@Test
	public void signsAtKeywordAndReadsBackVerified() throws Exception {
		File src = Fixtures.file(Fixtures.pdf(1));
		Fixtures.KeySigner keySigner = new Fixtures.KeySigner();
		File dst = File.createTempFile("signed", ".pdf");
		dst.deleteOnExit();
		com.talreno.tgpdfsign.sign.PdfSigner signer = Fixtures.signer(src);
		assertEquals(0, signer.sign(Fixtures.KEYWORD, 20, 10, "user", keySigner));
		assertTrue(signer.result().length > 0);
		assertTrue(signer.file(dst.getPath()));

		List<SignBean> signs = new SignUtil().getAllSignInfo(dst.getPath());
		assertEquals(1, signs.size());
		SignBean sign = signs.get(0);
		assertEquals(1, sign.getSignInfo().getVerify());
		assertEquals("Test Signer", sign.getCertInfo().getCn());
		assertEquals("Test Seal", sign.getSealName());
		assertEquals("local", sign.getSignInfo().getTimeFrom());
	}
}
