/*
 * Signs through a StubTsa server and checks that the signature then records "tsa" as its time
 * source, that backup URLs are tried after a URL that refuses connections, and that PdfSignImpl
 * returns 4004 when no timestamp server answers. One stub server serves the whole class, started
 * before the first test and stopped after the last.
 */
package com.talreno.tgpdfsign;

import static org.junit.Assert.assertEquals;

import com.talreno.tgpdfsign.sign.PdfSignImpl;
import com.talreno.tgpdfsign.sign.PdfSigner;
import com.talreno.tgpdfsign.sign.SignBean;
import com.talreno.tgpdfsign.sign.SignUtil;
import com.talreno.tgpdfsign.stubs.StubTsa;
import com.valvotra.tgtext.util.Base64;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TimestampTest {
	private static StubTsa tsa;
	private static String deadUrl;

	@BeforeClass
	public static void start() throws Exception {
		tsa = new StubTsa();
		// The port is bound and released at once, so the URL names a local port with nothing
		// listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	@AfterClass
	public static void stop() {
		tsa.stop();
	}

	private static String signAndReadTimeFrom(String url, List<String> backups) throws Exception {
		File dst = File.createTempFile("tsa", ".pdf");
		dst.deleteOnExit();
		PdfSigner signer = Fixtures.signer(Fixtures.file(Fixtures.pdf(1)));
		assertEquals(0, signer.sign(Fixtures.KEYWORD, 0, 0, "user", new Fixtures.KeySigner(), url, null, backups));
		signer.file(dst.getPath());
		List<SignBean> signs = new SignUtil().getAllSignInfo(dst.getPath());
		// Each timestamped signature must still verify before its time source is read.
		assertEquals(1, signs.get(0).getSignInfo().getVerify());
		return signs.get(0).getSignInfo().getTimeFrom();
	}

	@Test
	public void signatureCarriesTheTsaTime() throws Exception {
		assertEquals("tsa", signAndReadTimeFrom(tsa.getUrl(), null));
	}

	@Test
	public void backupUrlIsTriedWhenTheFirstFails() throws Exception {
		assertEquals("tsa", signAndReadTimeFrom(deadUrl, Arrays.asList(deadUrl, tsa.getUrl())));
	}

	@Test
	public void noTsaGives4004() throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		assertEquals(0, impl.setReaderByte(Fixtures.pdf(1)));
		assertEquals(0, impl.SetSignatureInfo(Fixtures.signatureXml(1, "1", 200, 200, Fixtures.seal())));
		assertEquals(0, impl.CreateSignStamper());
		// The hash is SHA-1 over the decoded bytes from GetFileContent, which are available once
		// CreateSignStamper has run; AddSignData then needs a timestamp from deadUrl and fails
		// with 4004.
		String hash = Base64.encode(java.security.MessageDigest.getInstance("SHA-1").digest(
				Base64.decode(impl.GetFileContent())));
		assertEquals(4004, impl.AddSignData(Fixtures.signHash(hash), hash, deadUrl));
	}
}
