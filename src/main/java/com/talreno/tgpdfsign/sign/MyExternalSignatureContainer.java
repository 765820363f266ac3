/*
 * Hands a signature value computed beforehand to iText's external signing. sign ignores the
 * document data it is given and returns the stored bytes unchanged.
 */
package com.talreno.tgpdfsign.sign;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;

import java.io.InputStream;

/**
 * 返回已有签名值的签名容器
 */
public class MyExternalSignatureContainer implements ExternalSignatureContainer {
	private byte[] signedBytes;

	public MyExternalSignatureContainer(byte[] signedBytes) {
		this.signedBytes = signedBytes;
	}

	public byte[] sign(InputStream data) {
		return signedBytes;
	}

	/**
	 * The signing dictionary is left as it is.
	 */
	public void modifySigningDictionary(PdfDictionary signDic) {
	}
}
