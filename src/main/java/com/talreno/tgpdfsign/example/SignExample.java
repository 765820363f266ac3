/*
 * A command-line walk through of signing. It loads a certificate and a private key from files and
 * builds a seal XML around a picture generated from text. It then registers that seal and the
 * certificate with a PdfSigner and signs at each occurrence of a keyword, through a callback that
 * signs the hash with SignUtil.signSummary. Finally it writes the output file and prints each
 * signature read back from it.
 */
package com.talreno.tgpdfsign.example;

import com.talreno.tgpdfsign.sign.PdfSignImpl;
import com.talreno.tgpdfsign.sign.PdfSigner;
import com.talreno.tgpdfsign.sign.SignBean;
import com.talreno.tgpdfsign.sign.SignUtil;
import com.valvotra.tgtext.util.Base64;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

/**
 * 示例：在PDF中每一处关键字盖章，并读回签章信息
 * <p>
 * SignExample input.pdf keyword cert.pem key.pem output.pdf
 * </p>
 */
public class SignExample {

	public static void main(String[] args) throws Exception {
		// Exactly five arguments are needed, in the order of the usage line; any other count exits
		// with status 2.
		if (args.length != 5) {
			System.err.println("usage: SignExample input.pdf keyword cert.pem key.pem output.pdf");
			System.exit(2);
		}
		final Certificate cert = SignUtil.getCertFromFile(args[2]);
		final PrivateKey key = SignUtil.getPkFromFile(args[3]);
		if (null == cert || null == key) {
			System.err.println("cannot read the certificate or the RSA key pair");
			System.exit(1);
		}
		// The same Base64 certificate fills the seal's PropertyInfo, its SignInfo and the signer's
		// certificate.
		String certB64 = Base64.encode(cert.getEncoded());

		// 印章：图片由文字生成，印章数据为BASE64编码的XML
		String image = PdfSignImpl.GenerateImage("Example Seal", 1, 20, "255,0,0", 100, 100);
		// The seal's signData is left empty. The algorithm named here matches the SystemConfig
		// default, and the whole XML is Base64 encoded as UTF-8 before setSignSeal.
		String seal = "<SESeal><Header><ID>ES</ID><version>4</version><Vid>example</Vid></Header>"
				+ "<SealInfo><esID>example-1</esID><PropertyInfo><type>1</type><name>Example Seal</name>"
				+ "<cert>" + certB64 + "</cert></PropertyInfo><PictrueInfo><type>png</type><data>" + image
				+ "</data><width>100</width><height>100</height></PictrueInfo></SealInfo>"
				+ "<SignInfo><cert>" + certB64 + "</cert><signatureAlgorithm>SGD_SHA1_RSA</signatureAlgorithm>"
				+ "<signData></signData></SignInfo></SESeal>";

		PdfSigner signer = PdfSigner.create(args[0]);
		if (null == signer) {
			System.err.println("cannot read " + args[0]);
			System.exit(1);
		}
		signer.setSignSeal("example-seal", Base64.encode(seal.getBytes("UTF-8")));
		signer.setSignCert("example-cert", certB64);

		// 签名接口：用私钥对原文摘要做PKCS#7签名
		int err = signer.sign(args[1], 0, 0, "example", new PdfSigner.IPdfSign() {
			private String result;

			public int sign(String userId, String hashB64) {
				return sign(userId, hashB64, null);
			}

			public int sign(String userId, String hashB64, String code) {
				try {
					byte[] signed = new SignUtil().signSummary(Base64.decode(hashB64), key.getEncoded(),
							cert.getEncoded());
					if (null == signed)
						return 1;
					result = Base64.encode(signed);
					return 0;
				} catch (Exception ex) {
					return 1;
				}
			}

			public String signature() {
				return result;
			}
		});
		// Because || stops at the first true test, file is not called when signing already failed.
		if (0 != err || !signer.file(args[4])) {
			System.err.println("signing failed, code " + err);
			System.exit(1);
		}

		List<SignBean> signs = new SignUtil().getAllSignInfo(args[4]);
		for (SignBean sign : signs) {
			System.out.println(sign.getSignInfo().getSignatureName() + ": verify=" + sign.getSignInfo().getVerify()
					+ " cn=" + sign.getCertInfo().getCn() + " seal=" + sign.getSealName());
		}
	}
}
