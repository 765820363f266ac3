/*
 * Prepares, signs and inspects PDF signatures through iText, with the CMS signature produced
 * outside this class. In the in-memory path, setReader or setReaderByte opens the document and
 * SetSignatureInfo loads the settings. CreateSignStamper then appends a revision and reserves the
 * /Contents space, GetFileContent hands out the bytes to sign, AddSignData embeds the returned CMS
 * data (optionally time-stamped), and GetOutputB64 or GetOutputByte returns the signed file. In
 * the file path, CreateSignTempStamper writes a placeholder PDF that mergeSignatureIntoTempPDF or
 * mergeSignatureIntoPDF later fills by deferred signing. The reader, stamper, appearance, buffer
 * and settings are instance fields shared by these calls, while SIGN_RANGE_SIZE is static and
 * shared by every instance.
 */
package com.talreno.tgpdfsign.sign;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PRAcroForm.FieldInformation;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.valvotra.tgtext.text.pdf.parser.LocationTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.security.ExternalBlankSignatureContainer;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.TSAClient;
import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;
import com.valvotra.tgtext.util.Base64;
import com.talreno.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;
import com.talreno.tgpdfsign.seal.SESeal;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringEscapeUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PdfSignImpl {

	/**
	 * Signing settings loaded by SetSignatureInfo, gbSetSignatureInfo or mergePdf; a non-merge
	 * AddSignData also stores the CMS result and hash on it, and GetSignDate reads from it.
	 */
	private Signature signInfo;

	/**
	 * Current source document. Every setReader and setReaderByte overload closes the previous one
	 * before replacing it. AddSignData closes it in every case, and SearchKeyword and
	 * SearchKeywordMatch close it after a successful search, so it must be set again before the
	 * next signing or search.
	 */
	private PdfReader reader;

	/**
	 * Stamper of the revision being appended; created by the CreateSign methods and mergePdf,
	 * closed by GetOutputB64, GetOutputByte or closePDF.
	 */
	private PdfStamper stp;

	/**
	 * In-memory target of the signing path; closed and recreated at the start of
	 * CreateSignStamper, gbCreateSignStamper and each mergePdf round.
	 */
	private ByteArrayOutputStream output;

	/**
	 * Appearance of the pending signature; its range stream feeds GetFileContent and setFileHash,
	 * and AddSignData closes it with the final /Contents.
	 */
	private PdfSignatureAppearance sap;

	/**
	 * Field name iText picked for the new signature, recorded only by CreateSignTempStamper and
	 * gbCreateSignStamper so callers can hand it to mergeSignatureIntoTempPDF.
	 */
	private String fieldName;
	/**
	 * Size in bytes of the reserved CMS space. Because it is static, setSignRangeSize changes it
	 * for every instance. It must stay the same between reserving the space and writing the
	 * signature, since both steps derive their length from it: with 6000 the reservation holds
	 * 6000 * 2 + 2 = 12002 hex characters, and AddSignData always writes exactly 6000 bytes, which
	 * become the same 12002 characters.
	 */
	private static int SIGN_RANGE_SIZE = 6000;
	/**
	 * Password for encrypted sources, used by setReader(String) and setReaderByte(byte[]) only.
	 */
	private byte[] ownerPassword;

	/**
	 * Demonstration entry point: opens a fixed local file with an empty password and prints the
	 * signature list XML to standard error.
	 */
	public static void main(String[] args) {
		String signInfo = "";
		PdfSignImpl pdfSignImpl = new PdfSignImpl();
		pdfSignImpl.setReader("D:\\332.pdf", "");
		signInfo = pdfSignImpl.GetAllSignature();
		System.err.println(signInfo);
	}

	public PdfSignImpl() {
	}

	/**
	 * @param ownerPassword
	 *            读取加密文档的密码
	 */
	public PdfSignImpl(byte[] ownerPassword) {
		this.ownerPassword = ownerPassword;
	}

	public Signature getSignInfo() {
		return signInfo;
	}

	public ByteArrayOutputStream getOutput() {
		return output;
	}

	/**
	 * Affects all instances at once; change it only while no signature sits between
	 * CreateSignStamper and AddSignData.
	 */
	public static void setSignRangeSize(int signRangeSize) {
		SIGN_RANGE_SIZE = signRangeSize;
	}

	/**
	 * 设置签约PDF文件
	 * 
	 * @param srcFile
	 *            PDF文件地址
	 * @param srcPwd
	 *            PDF文件打开密码
	 * @return
	 */
	public int setReader(String srcFile, String srcPwd) {
		// Returns 1002 for an empty path, 1011 when the file cannot be opened or decrypted, and 0
		// otherwise. Only IOException is caught, so a null srcPwd throws NullPointerException from
		// getBytes to the caller.
		try {
			if (StringUtil.isNull(srcFile))
				return 1002;

			// If the new open then fails, the field still refers to this closed reader.
			if (null != reader)
				reader.close();

			reader = new PdfReader(srcFile, srcPwd.getBytes());
			return 0;
		} catch (IOException e) {

			return 1011;// 无法读取原始文件
		}
	}

	public int setReader(String srcFile) {
		try {
			if (StringUtil.isNull(srcFile))
				return 1002;

			if (null != reader)
				reader.close();

			// Uses the password given to the constructor or to setOwnerPassword instead of one
			// passed per call.
			reader = new PdfReader(srcFile, ownerPassword);
			return 0;
		} catch (IOException e) {

			return 1011;// 无法读取原始文件
		}
	}

	/**
	 * Closes in dependency order: the stamper first so it can finish writing into output, then
	 * output, then the reader. The first failure stops the rest and is only printed.
	 */
	public void closePDF() {
		try {
			if (stp != null)
				stp.close();
			if (output != null)
				output.close();
			if (reader != null)
				reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * File-based preparation: writes the new revision straight to despath with an empty signature
	 * container, so the real CMS data can be inserted later by mergeSignatureIntoTempPDF using the
	 * recorded fieldName. Returns 1002 without settings, the settings object's positive code when
	 * it fails, and 4002 on any exception.
	 */
	public int CreateSignTempStamper(String despath) {
		if (signInfo == null) {
			return 1002;// 没有PDF的签名信息，请调用 SetSignatureInfo
		}
		try {
			FileOutputStream os = new FileOutputStream(despath);
			// Append mode leaves the original bytes untouched and adds a new revision after them,
			// so earlier signatures keep covering their ranges.
			stp = PdfStamper.createSignature(this.reader, os, '\0', null, true);// 追加模式创建签名，'\0'表示保持原始PDF版本
			sap = stp.getSignatureAppearance();
			fieldName = sap.getFieldName();
			int retcode = 0;

			// The settings object configures the appearance and field; any positive return is an
			// error code passed through unchanged.
			if ((retcode = this.signInfo.CreateSignStamper(sap, stp)) > 0)
				return retcode;

			// The blank container writes no signature bytes, but it makes MakeSignature reserve
			// SIGN_RANGE_SIZE bytes for /Contents and put the filter and subfilter in the
			// signature dictionary.
			ExternalSignatureContainer external = new ExternalBlankSignatureContainer(PdfName.ADOBE_PPKLITE,
					PdfName.ADBE_PKCS7_SHA1);
			MakeSignature.signExternalContainer(sap, external, SIGN_RANGE_SIZE);

			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 4002;// 创建PDF签名区域出错
		}
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * 通过BASE64编码的源文件对象
	 * 
	 * @param srcByteB64
	 *            源文件的base64编码字符串
	 * @return 成功：0，失败：错误码
	 */
	public int setReaderByte(String srcByteB64) {
		// Decodes the base64 text and opens it with no password, not even ownerPassword; mergePdf
		// uses this overload to reopen each intermediate result.
		try {
			if (null == srcByteB64 || srcByteB64.equals(""))
				return 1002;// 请设置源文件

			if (null != reader)
				reader.close();

			reader = new PdfReader(Base64.decode(srcByteB64));
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 4001;// 初始化源文件失败
		}
	}

	public int setReaderByte(byte[] filebyte) {
		try {
			if (null == filebyte)
				return 1002;// 请设置源文件

			if (null != reader)
				reader.close();

			// Unlike the base64 overload, this one passes ownerPassword.
			reader = new PdfReader(filebyte, ownerPassword);
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 4001;// 初始化源文件失败
		}
	}

	public int setReaderByte(byte[] filebyte, byte[] pwd) {
		try {
			if (null == filebyte)
				return 1002;// 请设置源文件

			if (null != reader)
				reader.close();

			// The explicit password applies to this document only; ownerPassword is left
			// unchanged.
			reader = new PdfReader(filebyte, pwd);
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 4001;// 初始化源文件失败
		}
	}

	/**
	 * 设置签约信息
	 * 
	 * @param xmlInfo
	 * @return
	 */
	public int SetSignatureInfo(String xmlInfo) {
		// Returns 1002 for empty XML, 4001 when loading reports a positive code, and 0 otherwise.
		// An existing settings object is reused and loaded again in place rather than replaced.
		if (null == xmlInfo || xmlInfo.equals(""))
			return 1002;// 请设置签名信息

		if (null == signInfo) {
			signInfo = new Signature();
		}

		if (signInfo.LoadByXML(xmlInfo) > 0) {
			return 4001;// 加载失败
		}

		return 0;
	}

	/**
	 * Same contract as SetSignatureInfo, but loads through gbLoadByXML.
	 */
	public int gbSetSignatureInfo(String xmlInfo) {
		if (null == xmlInfo || xmlInfo.equals(""))
			return 1002;// 请设置签名信息

		if (null == signInfo) {
			signInfo = new Signature();
		}

		if (signInfo.gbLoadByXML(xmlInfo) > 0) {
			return 4001;// 加载失败
		}

		return 0;
	}

	/**
	 * 通过关键定位信息直接生成印章信息
	 * 
	 * @param signType
	 *            签名类型，印章
	 * @param loc
	 *            签名位置信息
	 * @param PosX
	 *            X轴偏移坐标
	 * @param PosY
	 *            Y轴偏移坐标
	 * @return
	 */
	public com.talreno.tgpdfsign.signature.Signature getSignature(Integer signType, String[] loc, int PosX, int PosY) {
		// Turns a keyword location into a seal position. loc holds the page number, then x, then
		// y, as text. Fewer than three entries gives null, and a non-numeric entry throws
		// NumberFormatException to the caller. PosX and PosY are added after the rotation mapping.
		com.talreno.tgpdfsign.signature.Signature signature = null;

		if (null != loc && loc.length >= 3) {
			// The unrotated size supplies width and height for the 180 and 270 cases; the rotated
			// size supplies the angle and the height used for 90.
			Rectangle rect = reader.getPageSize(Integer.parseInt(loc[0]));
			Rectangle RotaRect = reader.getPageSizeWithRotation(Integer.parseInt(loc[0]));
			switch (RotaRect.getRotation()) {

			// Example with loc {"1","100","200"}, PosX 5, PosY 10 and a rotated height of 595: x =
			// 200 + 5 = 205 and y = 595 - 100 + 10 = 505.
			case 90:

				signature = new com.talreno.tgpdfsign.signature.Signature(signType.intValue(), loc[0],
						Float.parseFloat(loc[2]) + PosX, RotaRect.getHeight() - Float.parseFloat(loc[1]) + PosY);
				break;
			// With a 595 by 842 page and the same input: x = 595 - 100 + 5 = 500 and y = 842 - 200
			// + 10 = 652.
			case 180:

				signature = new com.talreno.tgpdfsign.signature.Signature(signType.intValue(), loc[0],
						rect.getWidth() - Float.parseFloat(loc[1]) + PosX,
						rect.getHeight() - Float.parseFloat(loc[2]) + PosY);

				break;
			// With page height 842: x = 842 - 200 + 5 = 647 and y = 100 + 10 = 110.
			case 270:

				signature = new com.talreno.tgpdfsign.signature.Signature(signType.intValue(), loc[0],
						rect.getHeight() - Float.parseFloat(loc[2]) + PosX, Float.parseFloat(loc[1]) + PosY);
				break;
			// Rotation 0, or any angle not listed, keeps the coordinates: x = 105 and y = 210 for
			// the example.
			default:
				signature = new com.talreno.tgpdfsign.signature.Signature(signType.intValue(), loc[0],
						Float.parseFloat(loc[1]) + PosX, Float.parseFloat(loc[2]) + PosY);
				break;
			}

			return signature;

		}
		return null;
	}

	/**
	 * Runs a new LocationTextExtractionStrategy on each page and joins the non-empty per-page
	 * results with "|". Returns "" when no reader is set or on any exception.
	 */
	public String SearchKeywordMatch(String keyword) {
		if (null == reader)
			return "";

		StringBuffer sb = new StringBuffer();
		try {

			PdfReaderContentParser parser = new PdfReaderContentParser(reader);

			LocationTextExtractionStrategy location = null;
			String str = null;
			for (int i = 1; i <= reader.getNumberOfPages(); i++) // 循环页
			{
				location = new LocationTextExtractionStrategy();
				parser.processContent(i, location);

				// Differs from SearchKeyword only in calling GetKeywordLocationMatch instead of
				// GetKeywordLocation.
				str = location.GetKeywordLocationMatch(i, keyword);
				if (!StringUtil.isNull(str)) {
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(str);
				}

			}

			// After this close, signing or searching again needs another setReader or
			// setReaderByte call.
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	/**
	 * Same per-page search using GetKeywordLocation. Hits on pages 1 and 3 come out as the page-1
	 * text, "|", then the page-3 text. The reader is closed after a successful search.
	 */
	public String SearchKeyword(String keyword) {
		if (null == reader)
			return "";

		StringBuffer sb = new StringBuffer();
		try {

			PdfReaderContentParser parser = new PdfReaderContentParser(reader);

			LocationTextExtractionStrategy location = null;
			String str = null;
			for (int i = 1; i <= reader.getNumberOfPages(); i++) // 循环页
			{
				location = new LocationTextExtractionStrategy();
				parser.processContent(i, location);

				str = location.GetKeywordLocation(i, keyword);
				if (!StringUtil.isNull(str)) {
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(str);
				}

			}

			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	/**
	 * Leaves the reader open, so the same document can still be signed, for example at a position
	 * built by getSignature from the returned location.
	 */
	public String SearchKeywordNoclose(String keyword) {
		if (null == reader)
			return "";

		StringBuffer sb = new StringBuffer();
		try {

			PdfReaderContentParser parser = new PdfReaderContentParser(reader);

			LocationTextExtractionStrategy location = null;
			String str = null;
			for (int i = 1; i <= reader.getNumberOfPages(); i++) // 循环页
			{
				location = new LocationTextExtractionStrategy();
				parser.processContent(i, location);

				str = location.GetKeywordLocation(i, keyword);
				if (!StringUtil.isNull(str)) {
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(str);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	/**
	 * In-memory preparation: appends a signature revision to a fresh buffer and reserves
	 * /Contents. The appearance stays open so GetFileContent can read the bytes to sign and
	 * AddSignData can fill the space. Returns 1002 without settings, the settings object's
	 * positive code, or 4002 on any exception. Unlike gbCreateSignStamper, it does not record
	 * fieldName.
	 */
	public int CreateSignStamper() {
		if (null == this.signInfo) {
			return 1002;// 没有PDF的签名信息，请调用 SetSignatureInfo
		}

		try {
			// A buffer from an earlier round is closed and dropped; its bytes are lost unless
			// GetOutputB64 or GetOutputByte read them first.
			if (null != output) {
				output.close();
			}

			output = new ByteArrayOutputStream();
			stp = PdfStamper.createSignature(reader, output, '\0', null, true);// 追加模式创建签名，'\0'表示保持原始PDF版本
			sap = stp.getSignatureAppearance();

			int retcode = 0;
			if ((retcode = this.signInfo.CreateSignStamper(sap, stp)) > 0)
				return retcode;

			// preClose leaves /Contents out of the byte range. The hex string takes two characters
			// per byte plus the two angle brackets, so 6000 bytes need 6000 * 2 + 2 = 12002
			// characters.
			HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
			exc.put(PdfName.CONTENTS, SIGN_RANGE_SIZE * 2 + 2);
			sap.preClose(exc);

			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 4002;// 创建PDF签名区域出错
		}
	}

	/**
	 * Same steps as CreateSignStamper, but it configures the appearance through
	 * gbCreateSignStamper and records fieldName.
	 */
	public int gbCreateSignStamper() {
		if (null == this.signInfo) {
			return 1002;// 没有PDF的签名信息，请调用 SetSignatureInfo
		}

		try {
			if (null != output) {
				output.close();
			}

			output = new ByteArrayOutputStream();
			stp = PdfStamper.createSignature(reader, output, '\0', null, true);// 追加模式创建签名，'\0'表示保持原始PDF版本
			sap = stp.getSignatureAppearance();

			fieldName = sap.getFieldName();

			int retcode = 0;
			if ((retcode = this.signInfo.gbCreateSignStamper(sap, stp)) > 0)
				return retcode;

			HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
			exc.put(PdfName.CONTENTS, SIGN_RANGE_SIZE * 2 + 2);
			sap.preClose(exc);

			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 4002;// 创建PDF签名区域出错
		}
	}

	/**
	 * Embeds the CMS result with no time stamp.
	 */
	public int AddSignData(String signResultB64, String hashB64) {
		return AddSignData(signResultB64, hashB64, false, null);
	}

	/**
	 * Time-stamps through a single server; if that server fails, the call returns 4004 and nothing
	 * is written.
	 */
	public int AddSignData(String signResultB64, String hashB64, String timestampUrl) {
		return AddSignData(signResultB64, hashB64, false, timestampUrl);
	}

	/**
	 * Must follow CreateSignStamper or gbCreateSignStamper on the same instance, because it closes
	 * the pending appearance sap. Returns 0 on success, 4004 when the time stamp cannot be
	 * fetched, and 4003 on any other exception. That includes a CMS result longer than
	 * SIGN_RANGE_SIZE, which makes arraycopy throw. The reader is closed in every case.
	 */
	private int AddSignData(String signResultB64, String hashB64, boolean mergePDF, String timestampUrl) {
		try {
			byte[] signResult = Base64.decode(signResultB64);

			// With a URL, the CMS is rebuilt: the first signer's signature value is time-stamped
			// and the token is attached as an unsigned attribute, so the signed attributes and the
			// signature value stay as they were.
			if (!StringUtil.isNull(timestampUrl)) {
				CMSSignedData sd = new CMSSignedData(signResult);
				SignerInformationStore signers = sd.getSignerInfos();

				byte[] signature = null;
				// Only the first signer is handled and the rebuilt store holds just that signer;
				// input with no signers makes next() throw, reported as 4003.
				SignerInformation signer = (SignerInformation) signers.getSigners().iterator().next();
				signature = signer.getSignature();

				ASN1EncodableVector aev = GetTimestamp(signature, timestampUrl);
				if (aev == null)
					return 4004;

				AttributeTable at = new AttributeTable(aev);
				signer = SignerInformation.replaceUnsignedAttributes(signer, at);

				List<SignerInformation> signerInfos = new ArrayList<SignerInformation>();
				signerInfos.add(signer);
				sd = CMSSignedData.replaceSigners(sd, new SignerInformationStore(signerInfos));

				signResult = sd.getEncoded();
			}

			int signResultLength = signResult.length;

			// The buffer is always exactly SIGN_RANGE_SIZE bytes, so its hex form fills the
			// reserved space; bytes after the CMS data stay zero. For a 3500-byte result, bytes
			// 3500 to 5999 are zero.
			byte[] ext = new byte[SIGN_RANGE_SIZE];
			System.arraycopy(signResult, 0, ext, 0, signResultLength);

			PdfString str = new PdfString(ext);
			str = str.setHexWriting(true);

			PdfDictionary dic = new PdfDictionary();
			dic.put(PdfName.CONTENTS, str);
			// Closing the appearance writes /Contents into the reserved gap and completes the
			// revision in output.
			sap.close(dic);
			// mergePdf passes true so that merged data is not recorded on the settings object.
			if (!mergePDF) {
				this.signInfo.setSignResult(signResultB64);
				this.signInfo.setHashB64(hashB64);
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return 4003;// 加入签名数据出错
		} finally {
			if (null != reader)
				reader.close();
		}

		return 0;
	}

	public int AddSignData(String signResultB64, String hashB64, String timestampUrl,
			List<String> bkTimestampUrls) {
		return AddSignData(signResultB64, hashB64, false, timestampUrl, bkTimestampUrls);
	}

	/**
	 * Same as the other private overload, except that backup servers are tried and, when every
	 * server fails, the CMS result is embedded without a time stamp instead of returning an error.
	 * Exceptions are not printed here.
	 */
	private int AddSignData(String signResultB64, String hashB64, boolean mergePDF, String timestampUrl,
			List<String> bkTimestampUrls) {
		try {
			byte[] signResult = Base64.decode(signResultB64);

			if (!StringUtil.isNull(timestampUrl)) {
				CMSSignedData sd = new CMSSignedData(signResult);
				SignerInformationStore signers = sd.getSignerInfos();
				byte[] signature = null;

				SignerInformation signer = (SignerInformation) signers.getSigners().iterator().next();
				signature = signer.getSignature();

				ASN1EncodableVector aev = getTimestamp(signature, timestampUrl, bkTimestampUrls);

				if (null != aev) {
					AttributeTable at = new AttributeTable(aev);
					signer = SignerInformation.replaceUnsignedAttributes(signer, at);
					List<SignerInformation> signerInfos = new ArrayList<SignerInformation>();

					signerInfos.add(signer);
					sd = CMSSignedData.replaceSigners(sd, new SignerInformationStore(signerInfos));

					signResult = sd.getEncoded();
				}

			}
			byte[] ext = new byte[SIGN_RANGE_SIZE];
			System.arraycopy(signResult, 0, ext, 0, signResult.length);

			PdfString str = new PdfString(ext);
			str = str.setHexWriting(true);

			PdfDictionary dic = new PdfDictionary();
			dic.put(PdfName.CONTENTS, str);
			sap.close(dic);
			if (!mergePDF) {
				this.signInfo.setSignResult(signResultB64);
				this.signInfo.setHashB64(hashB64);
			}
		}

		catch (Exception ex) {
			return 4003;// 加入签名数据出错
		} finally {
			if (null != reader)
				reader.close();
		}

		return 0;
	}

	/**
	 * Asks one time-stamp server for a token over the SHA-1 digest of the signature value. The
	 * token is wrapped as a single unsigned CMS attribute: a sequence of the time-stamp token
	 * attribute identifier and a set holding the token. Returns null on any failure, which callers
	 * treat as no time stamp.
	 */
	private ASN1EncodableVector GetTimestamp(byte[] signature, String timestampUrl) {
		try {
			byte[] tsImprint = null;
			MessageDigest md = MessageDigest.getInstance("sha-1");
			md.update(signature);
			tsImprint = md.digest();

			// No user name or password is sent, and the request names SHA-1, matching the imprint
			// computed above.
			TSAClient tsc = new TSAClientBouncyCastle(timestampUrl, null, null,
					TSAClientBouncyCastle.DEFAULTTOKENSIZE, "SHA-1");
			String ID_TIME_STAMP_TOKEN = "1.2.840.113549.1.9.16.2.14";
			ASN1InputStream tempstream = new ASN1InputStream(
					new ByteArrayInputStream(tsc.getTimeStampToken(tsImprint)));
			ASN1EncodableVector unauthAttributes = new ASN1EncodableVector();

			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1ObjectIdentifier(ID_TIME_STAMP_TOKEN));
			// The server reply is parsed back into ASN.1 so it can be placed inside the
			// attribute's value set.
			ASN1Sequence seq = (ASN1Sequence) tempstream.readObject();
			v.add(new DERSet(seq));
			unauthAttributes.add(new DERSequence(v));

			return unauthAttributes;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Encodes the buffer as base64 and then closes the stamper and buffer, so AddSignData must
	 * already have completed the revision. Returns "" when nothing was prepared, and also when
	 * closing throws, even though the content was already encoded.
	 */
	public String GetOutputB64() {
		if (null == output)
			return "";
		String content = "";
		try {

			content = Base64.encode(output.toByteArray());

			stp.close();
			output.close();

			return content;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Byte form of GetOutputB64. If closing fails, the bytes read beforehand are still returned,
	 * so a non-null result does not show that the stamper closed.
	 */
	public byte[] GetOutputByte() {
		byte[] content = null;
		if (null == output)
			return null;

		try {

			content = output.toByteArray();

			stp.close();
			output.close();

			return content;
		} catch (Exception ex) {
			return content;
		}
	}

	/**
	 * Returns "" when no settings were loaded.
	 */
	public String GetSignDate() {
		if (null != signInfo) {
			return signInfo.getSignDate();
		}
		return "";
	}

	/**
	 * Reads the bytes covered by the signature byte range, that is the new revision's file with
	 * the reserved /Contents left out, and returns them base64-encoded for the external signer.
	 * Valid only after a CreateSign preparation and before AddSignData. Returns "" when nothing
	 * was prepared or reading fails.
	 */
	public String GetFileContent() {
		if (null == this.sap) {
			return "";
		}
		String content = "";
		try {

			InputStream is = sap.getRangeStream();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int bufSize = 1024;
			byte[] buf = new byte[bufSize];
			int len = 0;

			// Copies in 1024-byte chunks until the stream reports -1.
			while (-1 != (len = is.read(buf, 0, bufSize))) {
				out.write(buf, 0, len);
			}

			is.close();
			content = Base64.encode(out.toByteArray());
			out.close();
			return content;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Raw-byte form of GetFileContent. It returns null on failure, because content is assigned
	 * only after the whole stream has been read.
	 */
	public byte[] GetFileContentBytes() {
		if (null == this.sap)
			return null;

		byte[] content = null;
		try {

			InputStream is = sap.getRangeStream();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int bufSize = 1024;
			byte[] buf = new byte[bufSize];
			int len = 0;

			while (-1 != (len = is.read(buf, 0, bufSize))) {
				out.write(buf, 0, len);
			}

			is.close();
			content = out.toByteArray();
			out.close();
			return content;
		} catch (Exception ex) {
			return content;
		}
	}

	/**
	 * Hashes the same range bytes as GetFileContentBytes with SHA-1 and stores the base64 digest
	 * on the settings object. Read errors propagate as IOException; a failed digest stores null.
	 */
	private void setFileHash() throws IOException {

		InputStream is = sap.getRangeStream();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bufSize = 1024;
		byte[] buf = new byte[bufSize];
		int len = 0;

		while (-1 != (len = is.read(buf, 0, bufSize))) {
			out.write(buf, 0, len);
		}

		is.close();

		String hash64 = SOF_GetHashDigest(out.toByteArray());

		this.signInfo.setHashB64(hash64);
		out.close();
	}

	/**
	 * 计算给定二进制数据得哈希摘要(无法创建 java.security.MessageDigest用sha1算法生成摘要都会出现异常）
	 * 
	 * @param dataBytes
	 *            二进制数据
	 * @return 该二进制数据的哈希摘要
	 */
	private String SOF_GetHashDigest(byte[] dataBytes) {
		// Returns null when no SHA-1 implementation is available; otherwise returns the 20-byte
		// digest as 28 base64 characters.
		byte[] result = null;
		try {
			// 创建 java.security.MessageDigest，用sha1算法生成摘要
			MessageDigest md = MessageDigest.getInstance("sha1");
			md.update(dataBytes);
			// 生成结果
			result = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Base64.encode(result);
	}

	/**
	 * True when any character lies in the CJK range U+4E00 to U+9FA5; callers pass one character
	 * at a time. The pattern is compiled on every call.
	 */
	private static boolean IsChinese(String str) {
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * Width in half-width units: characters in that CJK range count 2 and all others count 1, so
	 * "AB中" gives 4. Counting goes by UTF-16 unit, so a surrogate pair counts 2.
	 */
	private static int GetTextSize(String textContent) {
		int length = 0;
		for (int i = 0; i < textContent.length(); i++) {
			String str = textContent.substring(i, i + 1);
			if (IsChinese(str)) {
				length += 2;
			} else {
				length += 1;
			}
		}
		return length;
	}

	/**
	 * 创建印章
	 * 
	 * @param textContent
	 *            文本内容
	 * @param fontType
	 *            字体类型：1 黑体 0 仿宋 其它 宋体
	 * @param fontSize
	 *            字号
	 * @param color
	 *            颜色 RGB至为0-255 用 逗号分割
	 * @param imgWidth
	 *            宽度 像素
	 * @param imgHeight
	 *            高度 像素
	 * @return 图片的base64编码
	 */
	public static String GenerateImage(String textContent, int fontType, int fontSize, String color, float imgWidth,
			float imgHeight) {
		// Renders the text in bold, wrapped to imgWidth and centred, and returns a PNG as base64.
		// Returns "" for empty text or when drawing or encoding fails.
		String imgB64 = "";
		if (StringUtil.isNull(textContent))
			return imgB64;

		int red = 0, green = 0, blue = 0;

		// The colour must be exactly three comma-separated integers, and anything else leaves
		// black. A non-numeric part throws NumberFormatException out of the method, since it sits
		// outside the try.
		if (!StringUtil.isNull(color)) {
			String[] c = color.split(",");
			if (c.length == 3) {
				red = Integer.parseInt(c[0]);
				green = Integer.parseInt(c[1]);
				blue = Integer.parseInt(c[2]);
			}
		}

		// A scratch image used only to measure the font; the real canvas is made once the line
		// count is known.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics tempGraphics = image.createGraphics();

		Font font;
		switch (fontType) {
		case 1:
			font = new Font("黑体", Font.BOLD, fontSize);
			break;
		case 0:
			font = new Font("仿宋", Font.BOLD, fontSize);
			break;
		default:
			font = new Font("宋体", Font.BOLD, fontSize);
			break;
		}

		int text_width = tempGraphics.getFontMetrics(font).stringWidth(textContent);
		int text_height = tempGraphics.getFontMetrics(font).getHeight();

		// A zero or negative size on either axis replaces the box with the unwrapped text's width
		// and a single line height.
		if (imgWidth <= 0 || imgHeight <= 0) {
			imgWidth = text_width;
			imgHeight = text_height;
		}

		int textLen = GetTextSize(textContent);
		// Average pixel width of one half-width unit, computed by integer division before floor:
		// 100 pixels over 4 units gives 25.
		int charLen = (int) Math.floor(text_width / textLen);

		tempGraphics.dispose();

		String tmpString = textContent;
		int textIndex = 0;
		int lineLen = 0;
		int line = 1;

		StringBuilder sb = new StringBuilder(textContent);
		// Wraps by estimated width. When the running width of the current line reaches imgWidth, a
		// newline is inserted before the current character and that character is counted again on
		// the new line. textIndex tracks positions in sb, which grows by one per newline, and the
		// preceding-newline check stops a second insertion at the same spot. With charLen 10,
		// imgWidth 40 and three CJK characters, each line ends up holding one character.
		for (int i = 0; i < tmpString.length(); i++) {
			String str = tmpString.substring(i, i + 1);

			if (IsChinese(str)) {
				lineLen += 2 * charLen;
			} else {
				lineLen += 1 * charLen;
			}

			if (lineLen >= imgWidth && textIndex > 0 && sb.charAt(textIndex - 1) != '\n') {
				sb = sb.insert(textIndex, "\n");
				lineLen = 0;
				line++;
				i--;
			}
			textIndex++;
		}

		textContent = sb.toString();

		// One text height per line plus one pixel, capped at imgHeight.
		float height = (text_height * line + 1);
		height = height > imgHeight ? imgHeight : height;

		// The canvas width is the narrower of the text width and imgWidth, plus a 10-pixel margin.
		if (text_width < imgWidth) {
			image = new BufferedImage((int) Math.ceil(text_width + 10), (int) Math.ceil(height),
					BufferedImage.TYPE_INT_ARGB);
		} else {

			image = new BufferedImage((int) Math.ceil(imgWidth * 1.0 + 10), (int) Math.ceil(height),
					BufferedImage.TYPE_INT_ARGB);
		}

		Graphics2D g = image.createGraphics();
		try {
			g.setFont(font);

			// All three gradient stops use the same colour, so the paint is effectively solid.
			float[] fractions = { 0.0f, 0.3f, 1.0f };
			Color[] colors = { new Color(red, green, blue), new Color(red, green, blue), new Color(red, green, blue) };
			g.setPaint(new LinearGradientPaint(0, 0, image.getWidth(), image.getHeight(), fractions, colors));

			// Each line is centred horizontally. The first baseline sits at (height - fontSize -
			// (lines - 1) * textHeight) / 2 + fontSize, which centres the block vertically, and
			// each further line is one text height lower.
			String[] lines = textContent.split("\n");
			for (int i = 0; i < lines.length; i++)
				g.drawString(lines[i], (image.getWidth() - g.getFontMetrics().stringWidth(lines[i])) / 2,
						((image.getHeight() - font.getSize() - (lines.length - 1) * text_height) / 2) + font.getSize()
								+ i * text_height);
			g.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			ImageIO.write(image, "png", baos);


			imgB64 = Base64.encode(baos.toByteArray());
			baos.close();

			return imgB64;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Lists the /Contents bytes of each signature field as base64, in form field order, skipping
	 * names containing "_QF_" or "_QRCode". Without a reader or form the list is empty, and a
	 * field with no /Contents gives "" in its place.
	 */
	public List<String> getAllSeSealSignature() {
		if (null == reader || null == reader.getAcroForm())
			return new ArrayList<>();

		AcroFields af = reader.getAcroFields();

		List<String> signatureNames = af.getSignatureNames();

		List<FieldInformation> fields = reader.getAcroForm().getFields();
		FieldInformation fin = null;

		String name = null;// 控件名称
		int number = 0;

		List<String> result = new ArrayList<String>();

		for (int k = 0; k < fields.size(); ++k) {
			fin = fields.get(k);

			number = fin.getRef().getNumber();
			name = fin.getName();

			if (signatureNames.contains(name) && !name.contains("_QF_") && !name.contains("_QRCode")) {
				result.add(this.getSeSealInfo(af, name));
			}
		}
		return result;
	}

	/**
	 * Builds a <signatures> document with one <signInfo> per signature field, skipping the "_QF_"
	 * and "_QRCode" names. Each field is read first from the XML stored in its contact info, and
	 * GetSignInfoOld is tried when that yields "". Returns "" with no reader or form; an exception
	 * outside the per-field handling returns the text built so far, without the closing tag.
	 */
	public String GetAllSignature() {
		if (null == reader || null == reader.getAcroForm())
			return "";
		// verifySignature reads the certificate's key through BouncyCastle
		java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

		AcroFields af = reader.getAcroFields();
		List<String> signatureNames = af.getSignatureNames();
		StringBuffer result = new StringBuffer();

		try {

			result.append("<signatures>");
			List<FieldInformation> fields = reader.getAcroForm().getFields();
			FieldInformation fin = null;

			String name = null;// 控件名称
			String signDetail = null;
			int number = 0;

			for (int k = 0; k < fields.size(); ++k) {
				fin = fields.get(k);

				// The field's object number is reported as xrefId, the value DeleteSignature
				// expects.
				number = fin.getRef().getNumber();
				name = fin.getName();

				if (signatureNames.contains(name) && !name.contains("_QF_") && !name.contains("_QRCode")) {
					signDetail = this.GetSignInfo(af, name, number);
					if (StringUtil.isNull(signDetail)) {
						try {
							signDetail = GetSignInfoOld(af, name, number);
						} catch (Exception ex) {
							// a field that neither reader can read is left out, the others still listed
							ex.printStackTrace();
							continue;
						}
					}
					result.append(signDetail);
				}
			}

			result.append("</signatures>");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Returns 0 when no reader is set.
	 */
	public int GetPageNum() {
		int pageNum = 0;
		if (null == reader)
			return pageNum;
		pageNum = this.reader.getNumberOfPages();
		return pageNum;
	}

	/**
	 * Maps an object number back to a signature name. The first field with that number is taken,
	 * any "_QF_" and the text after it are cut off, and the remaining name is returned only if it
	 * is a signature field, otherwise "". For example, "seal1_QF_2" becomes "seal1".
	 */
	private String GetSignName(PdfReader pdfReader, int xrefId) {
		String result = "";
		AcroFields af = pdfReader.getAcroFields();
		if (null == af)
			return "";
		List<String> signatureNames = af.getSignatureNames();

		List<FieldInformation> fields = pdfReader.getAcroForm().getFields();
		FieldInformation fin = null;
		int number = 0;

		String name = null;// 控件名称

		for (int k = 0; k < fields.size(); ++k) {
			fin = fields.get(k);
			number = fin.getRef().getNumber();

			name = fin.getName();

			if (number == xrefId) {

				if (name.contains("_QF_")) {
					int i = name.indexOf("_QF_");
					name = name.substring(0, i);
				}

				if (signatureNames.contains(name))
					result = name;

				break;
			}

		}
		return result;
	}

	/**
	 * Removes a signature by cutting the file back to the revision before it, which works only for
	 * the signature added last. Returns 0 on success, 1 when there is no form or no %%EOF before
	 * the signature, 2 when xrefId names no signature, 5 when later revisions follow it, and 9 on
	 * an I/O error. The file is overwritten in place, and the instance reader is replaced by one
	 * opened without a password.
	 */
	public int DeleteSignature(String filePath, int xrefId) {
		String name = null;
		try {

			this.reader = new PdfReader(filePath);

			if (null == this.reader || null == reader.getAcroForm())
				return 1;

			AcroFields af = reader.getAcroFields();

			name = GetSignName(reader, xrefId);
			if (StringUtil.isNull(name))
				return 2;

			// Equality with the total means no revision was appended after this signature, so
			// cutting the file there drops nothing else.
			if (af.getRevision(name) == af.getTotalRevisions()) {
				InputStream lastRevision = extractLastRevision(af, name, filePath);
				if (null == lastRevision)
					return 1;

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int bufSize = 1024;
				byte[] buf = new byte[bufSize];
				int len = 0;

				while (-1 != (len = lastRevision.read(buf, 0, bufSize))) {
					out.write(buf, 0, len);
				}

				lastRevision.close();
				reader.close();

				byte[] buf2 = out.toByteArray();

				FileOutputStream fos = new FileOutputStream(filePath);
				fos.write(buf2, 0, buf2.length);
				fos.flush();
				fos.close();

			} else {
				return 5;
			}
			return 0;
		} catch (IOException e) {
			return 9;
		} finally {
			if (null != this.reader) {
				this.reader.close();
			}
		}

	}

	/**
	 * 取签名之前的文档：签名内容(/Contents)之前最后一个 %%EOF 行及其之前的字节
	 * 
	 * @return 没有 %%EOF 时返回 null
	 */
	private InputStream extractLastRevision(AcroFields af, String name, String filePath) throws IOException {
		// The second ByteRange entry is the length of the first signed segment, which is the
		// offset where the /Contents hex string starts, so the search sees only bytes before the
		// signature value.
		PdfArray byteRange = af.getSignatureDictionary(name).getAsArray(PdfName.BYTERANGE);
		byte[] doc = Files.readAllBytes(Paths.get(filePath));
		// ISO-8859-1 maps each byte to one character, so string indexes equal byte offsets.
		int end = new String(doc, 0, byteRange.getAsNumber(1).intValue(), "ISO-8859-1").lastIndexOf("%%EOF");
		if (end < 0)
			return null;
		// The end of line after %%EOF is kept, whether CR, LF or CRLF. If %%EOF starts at offset
		// 1000, end becomes 1005, then 1007 after CRLF, and the stream holds bytes 0 to 1006.
		end += "%%EOF".length();
		if (end < doc.length && doc[end] == '\r')
			end++;
		if (end < doc.length && doc[end] == '\n')
			end++;
		return new ByteArrayInputStream(doc, 0, end);
	}

	private String getSeSealInfo(AcroFields af, String name) {
		PdfDictionary sig = af.getSignatureDictionary(name);
		PdfString psContents = sig.getAsString(PdfName.CONTENTS);
		if (null == psContents)
			return "";

		return Base64.encode(psContents.getOriginalBytes());
	}

	/**
	 * Reads a signature whose contact info carries base64 of GB2312-encoded XML with seal,
	 * signDate, sid, certSN and isCloud elements, and returns one <signInfo> element. Missing
	 * contact info, or any parse or verification failure, returns "", which sends GetAllSignature
	 * to the fallback reader.
	 */
	private String GetSignInfo(AcroFields af, String name, int number) {
		StringBuilder result = new StringBuilder();

		String strCN = null;

		String signDate = null;
		String signId = null;
		boolean isModify = false;
		String sealName = null;
		String certSN = null;
		String sealType = null;
		String isCloud = null;
		String certSDate = null;
		String certEDate = null;
		String certIssuer = null;
		String timeFrom = "local";

		String sealB64 = null;
		try {

			// Only the first widget position is reported below; a field with no position throws
			// there and yields "".
			List<AcroFields.FieldPosition> pos = af.getFieldPositions(name);

			PdfDictionary sig = af.getSignatureDictionary(name);
			PdfString psContact = sig.getAsString(PdfName.CONTACTINFO);
			if (null == psContact)
				return "";

			String contact = psContact.toUnicodeString();

			byte[] contactByte = Base64.decode(contact);
			contact = new String(contactByte, "gb2312");

			Document document = XmlUtil.parseStringToXML(contact);
			Element root = document.getDocumentElement();

			String sealInfo = XmlUtil.getElementText(root, "seal");

			// Seal type, name, holder text and picture come from the seal XML; for signatures
			// checked below, the holder text is replaced by the certificate's common name.
			SESeal seal = new SESeal();
			seal.loadByXML(sealInfo);
			sealType = seal.getSealInfo().getProperty().getType();
			sealName = seal.getSealInfo().getProperty().getName();
			strCN = seal.getSealInfo().getProperty().getCert();

			sealB64 = seal.getSealInfo().getPicture().getData();

			signDate = XmlUtil.getElementText(root, "signDate");
			signId = XmlUtil.getElementText(root, "sid");

			if (!af.signatureCoversWholeDocument(name))// 做为签名信息是否完整的段关键判断，即修改过
				isModify = true;
			// Names containing "_SM2" skip PKCS#7 verification, so verify reflects only byte-range
			// coverage, and the certificate dates and issuer stay null and are written as the text
			// "null".
			if (isModify || name.contains("_SM2")) {

			} else {
				PdfPKCS7 pk = af.verifySignature(name);
				isModify = !pk.verify();// 如果签名完整，验证签名信息
				Signature sign = new Signature();
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				X509Certificate cert = pk.getSigningCertificate();

				strCN = sign.getCertCN(cert);
				certSDate = df.format(cert.getNotBefore());
				certEDate = df.format(cert.getNotAfter());
				certIssuer = sign.getCertIssuerCN(cert);

				// Date precedence: a time-stamp token wins and sets timeFrom to "tsa"; otherwise
				// the signDate element is used; otherwise the signing time from the PKCS#7 data.
				if (null != pk.getTimeStampDate()) {
					signDate = df.format(pk.getTimeStampDate().getTime());
					timeFrom = "tsa";
				} else if (StringUtil.isNull(signDate)) {
					signDate = df.format(pk.getSignDate().getTime());
				}

			}

			certSN = XmlUtil.getElementText(root, "certSN");

			isCloud = XmlUtil.getElementText(root, "isCloud");
			if (StringUtil.isNull(isCloud))
				isCloud = "0";

			result.append("<signInfo>");
			result.append("<xrefId>").append(number).append("</xrefId>");
			result.append("<name>").append(StringEscapeUtils.escapeXml(name)).append("</name>");
			// verify is "1" only when the signature covers the whole document and, where it was
			// checked, PKCS#7 verification passed.
			result.append("<verify>").append((isModify ? "0" : "1")).append("</verify>");
			result.append("<certcn>").append(StringEscapeUtils.escapeXml(strCN)).append("</certcn>");
			result.append("<certsn>").append(StringEscapeUtils.escapeXml(certSN)).append("</certsn>");
			result.append("<certSDate>").append(certSDate).append("</certSDate>");
			result.append("<certEDate>").append(certEDate).append("</certEDate>");
			result.append("<certIssuer>").append(StringEscapeUtils.escapeXml(certIssuer)).append("</certIssuer>");
			// posx and posy are the lower-left corner, and posw and posh are derived from the
			// edges; for example, left 100 and right 250 give a width of 150.
			result.append("<pageno>").append(pos.get(0).page).append("</pageno>");
			result.append("<posx>").append(pos.get(0).position.getLeft()).append("</posx>");
			result.append("<posy>").append(pos.get(0).position.getBottom()).append("</posy>");
			result.append("<posw>").append(pos.get(0).position.getRight() - pos.get(0).position.getLeft())
					.append("</posw>");
			result.append("<posh>").append(pos.get(0).position.getTop() - pos.get(0).position.getBottom())
					.append("</posh>");
			result.append("<signDate>").append(StringEscapeUtils.escapeXml(signDate)).append("</signDate>");
			result.append("<timeFrom>").append(timeFrom).append("</timeFrom>");
			result.append("<signId>").append(StringEscapeUtils.escapeXml(signId)).append("</signId>");
			result.append("<sealType>").append(StringEscapeUtils.escapeXml(sealType)).append("</sealType>");
			result.append("<sealB64>").append(StringEscapeUtils.escapeXml(sealB64)).append("</sealB64>");
			result.append("<isCloud>").append(StringEscapeUtils.escapeXml(isCloud)).append("</isCloud>");
			result.append("<sealName>").append(StringEscapeUtils.escapeXml(sealName)).append("</sealName>");
			result.append("</signInfo>");

		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}

		return result.toString();
	}

	/**
	 * Fallback for signatures without the XML contact info: every value comes from the PKCS#7 data
	 * and certificate. There is no try block, so any failure reaches GetAllSignature, which then
	 * leaves the field out.
	 */
	private String GetSignInfoOld(AcroFields af, String name, int number) {
		StringBuilder result = new StringBuilder();

		String strCN = null;

		String signDate = "";
		String signId = null;
		boolean isModify = false;
		String certSN = null;
		String sealType = null;
		String isCloud = "0";
		String certSDate = null;
		String certEDate = null;
		String certIssuer = null;
		String timeFrom = "local";

		String sealB64 = null;

		List<AcroFields.FieldPosition> pos = af.getFieldPositions(name);

		// Here verify depends only on byte-range coverage; the result of the PKCS#7 verify() is
		// not consulted.
		if (!af.signatureCoversWholeDocument(name)) {
			isModify = true;
		}

		PdfPKCS7 pk = af.verifySignature(name);
		Signature sign = new Signature();

		X509Certificate cert = pk.getSigningCertificate();

		strCN = sign.getCertCN(cert);
		// Serial number in lowercase hex without leading zeros, so 255 becomes "ff".
		certSN = cert.getSerialNumber().toString(16);
		// The signature's reason entry is reported as the signId.
		signId = pk.getReason();

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		certSDate = df.format(cert.getNotBefore());
		certEDate = df.format(cert.getNotAfter());
		certIssuer = sign.getCertIssuerCN(cert);

		if (null != pk.getTimeStampDate()) {
			signDate = df.format(pk.getTimeStampDate().getTime());
			timeFrom = "tsa";
		} else if (null != pk.getSignDate()) {
			signDate = df.format(pk.getSignDate().getTime());
		}

		result.append("<signInfo>");
		result.append("<xrefId>").append(number).append("</xrefId>");
		result.append("<name>").append(StringEscapeUtils.escapeXml(name)).append("</name>");
		result.append("<verify>").append((isModify ? "0" : "1")).append("</verify>");
		result.append("<certcn>").append(StringEscapeUtils.escapeXml(strCN)).append("</certcn>");
		result.append("<certsn>").append(certSN).append("</certsn>");
		result.append("<certSDate>").append(certSDate).append("</certSDate>");
		result.append("<certEDate>").append(certEDate).append("</certEDate>");
		result.append("<certIssuer>").append(StringEscapeUtils.escapeXml(certIssuer)).append("</certIssuer>");
		result.append("<pageno>").append(pos.get(0).page).append("</pageno>");
		result.append("<posx>").append(pos.get(0).position.getLeft()).append("</posx>");
		result.append("<posy>").append(pos.get(0).position.getBottom()).append("</posy>");
		result.append("<posw>").append(pos.get(0).position.getRight() - pos.get(0).position.getLeft())
				.append("</posw>");
		result.append("<posh>").append(pos.get(0).position.getTop() - pos.get(0).position.getBottom()).append("</posh>");
		result.append("<signDate>").append(signDate).append("</signDate>");
		result.append("<timeFrom>").append(timeFrom).append("</timeFrom>");
		result.append("<signId>").append(StringEscapeUtils.escapeXml(signId)).append("</signId>");
		// sealType and sealB64 are never set in this method, so they appear as "null"; sealName is
		// always empty and isCloud always "0".
		result.append("<sealType>").append(sealType).append("</sealType>");
		result.append("<sealB64>").append(sealB64).append("</sealB64>");
		result.append("<isCloud>").append(isCloud).append("</isCloud>");
		result.append("<sealName>").append("").append("</sealName>");
		result.append("</signInfo>");

		return result.toString();
	}

	/**
	 * 合并存在相同坐标的PDF
	 * 
	 * @param srcFile
	 * @param mergeInfo
	 * @return
	 */
	public int mergePdf(String srcFile, String srcPwd, String mergeInfo, String dstFile) {
		// Applies each <signature> element of mergeInfo as its own appended revision, feeding each
		// round's output in as the next round's source, and writes the final result to dstFile.
		// Returns the code from opening the source, a positive code from a failed round, 1035 on
		// an exception, or 0.
		int retcode = 0;

		if (0 != (retcode = setReader(srcFile, srcPwd)))
			return retcode;

		FileOutputStream fsOutput = null;

		try {

			Document doc = XmlUtil.parseStringToXML(mergeInfo);
			Element root = doc.getDocumentElement();
			NodeList signs = root.getElementsByTagName("signature");

			String outB64 = null;
			for (int i = 0; i < signs.getLength(); i++) {

				signInfo = new Signature();
				// An element that fails to load is skipped, and the next one still runs.
				if (signInfo.loadMergeByXML((Element) signs.item(i)) > 0) {
					continue;
				}

				// From the second round on, the previous result is reopened (with no password)
				// because AddSignData closed the reader; the first round uses the reader opened
				// from srcFile.
				if (i > 0) {
					if (0 != setReaderByte(outB64))
						continue;
				}

				if (null != output)
					output.close();

				output = new ByteArrayOutputStream();
				stp = PdfStamper.createSignature(reader, output, '\0', null, true);// 追加模式创建签名，'\0'表示保持原始PDF版本

				sap = stp.getSignatureAppearance();

				if ((retcode = signInfo.CreateSignStamper(sap, stp)) > 0)
					return retcode;

				HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
				exc.put(PdfName.CONTENTS, SIGN_RANGE_SIZE * 2 + 2);
				sap.preClose(exc);

				// Passing true keeps the merged result off the settings object, and no time stamp
				// is requested.
				if ((retcode = AddSignData(signInfo.getMergeSignResult(), signInfo.getMergeHashB64(), true, null)) > 0)
					return retcode;

				// Closes the stamper and buffer and keeps the signed bytes as base64 for the next
				// round and the final write.
				outB64 = GetOutputB64();
			}

			fsOutput = new FileOutputStream(dstFile);
			byte[] outByte = Base64.decode(outB64);
			fsOutput.write(outByte, 0, outByte.length);
			fsOutput.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
			return 1035;
		} finally {
			if (null != reader)
				reader.close();

			if (null != fsOutput)
				try {
					fsOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
		return retcode;
	}

	/**
	 * 将合并之后的签名数据插入占位PDF之中
	 * 
	 * @param signdata
	 * @param srcpath
	 * @param despath
	 * @return
	 */
	public int mergeSignatureIntoTempPDF(String signdata, String srcpath, String despath) {
		// Uses no time stamp and the default field name.
		return mergeSignatureIntoTempPDF(signdata, srcpath, despath, null, null);
	}

	/**
	 * 将合并之后的签名数据插入占位PDF之中
	 * 
	 * @param signdata
	 * @param srcpath
	 * @param despath
	 * @param timestampUrl
	 *            时间戳地址
	 * @return
	 */
	public int mergeSignatureIntoTempPDF(String signdata, String srcpath, String despath, String timestampUrl,
			String fieldName) {
		return mergeSignatureIntoTempPDF(signdata, srcpath, despath, timestampUrl, fieldName, null);
	}

	/**
	 * 将合并之后的签名数据插入占位PDF之中
	 * 
	 * @param signdata
	 * @param srcpath
	 * @param despath
	 * @param timestampUrl
	 *            时间戳地址
	 * @return
	 */
	public int mergeSignatureIntoTempPDF(String signdata, String srcpath, String despath, String timestampUrl,
			String fieldName, List<String> bkTimestampUrls) {
		// Fills the empty container of a placeholder PDF made by CreateSignTempStamper. The CMS
		// data is optionally time-stamped, trying backups in order and falling back to no time
		// stamp. signDeferred then copies srcpath to despath with the data written into the
		// field's reserved space. Returns 0 on success and 4003 on any failure, which is not
		// reported further.
		int retcode = 4003;// 合并签名数据出错

		// This local reader and the fieldName parameter shadow the fields of the same names, so
		// instance state is left unchanged.
		PdfReader reader = null;
		FileOutputStream os = null;

		try {
			byte[] signResult = Base64.decode(signdata);
			if (!StringUtil.isNull(timestampUrl)) {
				CMSSignedData sd = new CMSSignedData(signResult);
				SignerInformationStore signers = sd.getSignerInfos();

				byte[] signature = null;
				SignerInformation signer = (SignerInformation) signers.getSigners().iterator().next();
				signature = signer.getSignature();

				ASN1EncodableVector aev = getTimestamp(signature, timestampUrl, bkTimestampUrls);
				if (null != aev) {
					AttributeTable at = new AttributeTable(aev);
					signer = SignerInformation.replaceUnsignedAttributes(signer, at);
					List<SignerInformation> signerInfos = new ArrayList<SignerInformation>();
					signerInfos.add(signer);
					sd = CMSSignedData.replaceSigners(sd, new SignerInformationStore(signerInfos));

					signResult = sd.getEncoded();
				}
			}

			reader = new PdfReader(srcpath);
			os = new FileOutputStream(despath);

			ExternalSignatureContainer external = new MyExternalSignatureContainer(signResult);
			// A null name falls back to "Signature1".
			if (null == fieldName) {
				MakeSignature.signDeferred(reader, "Signature1", os, external);
			} else {
				MakeSignature.signDeferred(reader, fieldName, os, external);
			}

			retcode = 0;// 合并签名数据成功
		} catch (Exception e) {

		} finally {
			try {
				if (null != os)
					os.close();
				if (null != reader)
					reader.close();
			} catch (Exception e) {
			}
		}
		return retcode;
	}

	/**
	 * Returns the decoded CMS data with a time-stamp token attached to its first signer when
	 * timestampUrl is non-null and some server answers; if every server fails, the data comes back
	 * unchanged.
	 */
	public byte[] makeTimestampSignature(String signdata, String timestampUrl, List<String> bkTimestampUrls)
			throws Exception {
		byte[] signResult = Base64.decode(signdata);
		if (null == timestampUrl) {
			return signResult;
		}

		CMSSignedData sd = new CMSSignedData(signResult);
		SignerInformationStore signers = sd.getSignerInfos();

		byte[] signature = null;
		SignerInformation signer = (SignerInformation) signers.getSigners().iterator().next();
		signature = signer.getSignature();

		ASN1EncodableVector aev = getTimestamp(signature, timestampUrl, bkTimestampUrls);
		if (null == aev) {
			return signResult;
		}

		AttributeTable at = new AttributeTable(aev);
		signer = SignerInformation.replaceUnsignedAttributes(signer, at);
		List<SignerInformation> signerInfos = new ArrayList<SignerInformation>();
		signerInfos.add(signer);
		sd = CMSSignedData.replaceSigners(sd, new SignerInformationStore(signerInfos));

		return sd.getEncoded();
	}

	/**
	 * Deferred-signing variant that requires a field name and reports failure by exception rather
	 * than by code; when it returns at all, it returns 0. Time-stamping is delegated to
	 * makeTimestampSignature.
	 */
	public int mergeSignatureIntoPDF(String signature, String field, String srcpath, String despath,
			String timestampUrl, List<String> bkTimestampUrls) throws Exception {

		PdfReader reader = null;
		FileOutputStream os = null;
		try {
			reader = new PdfReader(srcpath);
			os = new FileOutputStream(despath);

			byte[] signResult = makeTimestampSignature(signature, timestampUrl, bkTimestampUrls);
			ExternalSignatureContainer external = new MyExternalSignatureContainer(signResult);
			MakeSignature.signDeferred(reader, field, os, external);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (null != reader)
					reader.close();
				if (null != os)
					os.close();
			} catch (Exception e) {
				throw e;
			}
		}

		return 0;
	}

	/**
	 * Tries the primary server, then each backup in list order, and returns the first token;
	 * returns null when all fail or no backups are given. With backups A and B and a failing
	 * primary, B is asked only if A also fails.
	 */
	private ASN1EncodableVector getTimestamp(byte[] signature, String timestampUrl, List<String> bkTimestampUrls) {
		ASN1EncodableVector aev = GetTimestamp(signature, timestampUrl);
		if (aev == null && null != bkTimestampUrls && !bkTimestampUrls.isEmpty()) {
			for (String url : bkTimestampUrls) {
				aev = GetTimestamp(signature, url);
				if (aev == null) {
					continue;
				}
				return aev;
			}
		}
		return aev;
	}

	public byte[] getOwnerPassword() {
		return ownerPassword;
	}

	public void setOwnerPassword(byte[] ownerPassword) {
		this.ownerPassword = ownerPassword;
	}

}
