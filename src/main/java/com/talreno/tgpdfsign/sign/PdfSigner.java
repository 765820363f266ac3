package com.talreno.tgpdfsign.sign;

import com.itextpdf.text.log.Logger;
import com.itextpdf.text.log.LoggerFactory;
import com.valvotra.tgtext.util.XmlUtil;
import com.talreno.tgpdfsign.signature.DetachSignature;
import com.talreno.tgpdfsign.signature.Signature;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.FastDateFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.valvotra.tgtext.util.Base64;

/**
* pdf签名类
* 
*/
public class PdfSigner {

	/**
	 * 服务层接口,服务层需要实现这个接口 用来完成签名相关的服务
	 *
	 */
	public interface IPdfSign {

		int sign(String userId, String hashB64);

		int sign(String userId, String hashB64, String code);

		/**
		 * 获取由服务器生成的签名值
		 * 
		 * 注意： 服务层在返回XML时，把BASE64 处理好 传入xml的signData请使用BaseUtil.base64Encode()方法 签名值xml范例：
		 * <p>
		 * &lt;sign&gt;<br>
		 * &nbsp;&nbsp;&lt;signData timeFrom=
		 * "2" dateTime="201311132" timestampOid="1.2.3.4.4"&gt;CjAwMV82MiYwMl8wMCYxJjNfMzIwMWQ5ZTUzMTE1N2UzOV8wX2IzNGVmNTExM2FiODRkYjQ5YzdkNzNmZjk0NjJlN2NkMV8wMSY0JjAxJjEwJjAxMSZTSEExJA==&lt;/signData&gt;<br>
		 * &nbsp;&nbsp;&lt;certInfo timeFrom=
		 * "2" timestampOid="1.2.3.4.4"&gt;CjAwMV82MiYwMl8wMCYxJjNfMzIwMWQ5ZTUzMTE1N2UzOV8wX2IzNGVmNTExM2FiODRkYjQ5YzdkNzNmZjk0NjJlN2NkMV8wMSY0JjAxJjEwJjAxMSZTSEExJA==&lt;/certInfo&gt;<br>
		 * &lt;/sign&gt;<br>
		 * </p>
		 * 
		 * @return 返回签名值的XML
		 */
		String signature();
	}

	private String srcFile;
	private byte[] dst;
	private PdfSignImpl service;
	private String sealId;
	private String seal;
	private String certId;
	private String cert;
	
	private static final FastDateFormat DATE_TIME_FORMATE_MSEC = FastDateFormat.getInstance(
			"yyyyMMddHHmmssSSS");
	
	private static final Logger LOGGER = LoggerFactory
			.getLogger(PdfSigner.class);

	private PdfSigner(String srcFile, PdfSignImpl service) {
		this.srcFile = srcFile;
		this.service = service;
	}

	/**
	 * 创建一个PdfSigner实例 在使用签名工具的时候，可以采用类似下面的方法调用：<br>
	 * 1、创建一个PdfSigner实例：<br>
	 * PdfSigner signer = null;<br>
	 * signer = PdfSigner.create("test.pdf");<br>
	 * <br>
	 * 2、设置一个签章：<br>
	 * signer.setSignSeal("d24edf5658564475468de621c576482a", "签章数据(BASE64的XML)")<br>
	 * <br>
	 * 3、设置一个证书:<br>
	 * signer.setSignCert("3204ddd970bd558342e2f586c38bb22b", "证书")<br>
	 * <br>
	 * 4、设置一个签名实现<br>
	 * IPdfSign pdfSigner = new IPdfSign(){...};<br>
	 * <br>
	 * 5、开始签名<br>
	 * signer.sign("关键字", 40, 10, "testbb",pdfSigner); <br>
	 * <br>
	 * 6、如果签名失败，可以调用setSignSeal或者setSignCert重新设置签章/证书。如果需要继续签名:
	 * <code>signer.sign("关键字2", 10, 20, "testbb",pdfSigner);</code>
	 * <br>
	 * 
	 * @param srcFile PDF的源文件路径
	 * @return PDFSigner 实例
	 */
	public static PdfSigner create(String srcFile) {

		LOGGER.debug("start create PDF signer, time="
				+ DATE_TIME_FORMATE_MSEC.format(new Date()));
		return PdfSigner.create(srcFile, "");
	}

	/**
	 * 创建一个PdfSigner实例
	 * 
	 * @param srcFile
	 *            PDF文件路径
	 * @param editPwd
	 *            如果有PDF有编辑密码，通过此值输入。
	 * @return
	 */
	public static PdfSigner create(String srcFile, String editPwd) {
		// A null password passes a null owner password. The single-argument create passes "",
		// which gives an empty byte array. getBytes uses the platform default charset.
		byte[] ownerPwd = null == editPwd ? null : editPwd.getBytes();
		PdfSignImpl service = new PdfSignImpl(ownerPwd);
		int err = service.setReader(srcFile);
		// Returns null when the reader cannot be set up, so callers must check before use.
		if (0 != err) {
			LOGGER.error("pdf sign set reader failed. err:" + err);
			return null;
		}

		PdfSigner signer = new PdfSigner(srcFile, service);
		LOGGER.debug("end create PDF signer, time="
				+ DATE_TIME_FORMATE_MSEC.format(new Date()));
		return signer;
	}

	public static PdfSigner create(String srcFile, byte[] src) {
		return create(srcFile, src, "");
	}

	public static PdfSigner create(String srcFile, byte[] src, String ownerPassword) {
		byte[] ownerPwd = null == ownerPassword ? null : ownerPassword.getBytes();
		PdfSignImpl service = new PdfSignImpl(ownerPwd);
		int err = service.setReaderByte(src);
		if (0 != err) {
			LOGGER.error("pdf sign set reader failed. err:" + err);
			return null;
		}

		PdfSigner signer = new PdfSigner(srcFile, service);
		return signer;
	}

	/**
	 * 关闭PdfSigner中的资源。
	 */
	public void close() {
		if (null == service) {
			return;
		}

		service.closePDF();
	}

	/**
	 * 设置电子印章
	 * 
	 * @param sealId
	 *            印章ID
	 * @param seal
	 *            印章数据，XML BASE64编码
	 */
	public void setSignSeal(String sealId, String seal) {
		this.seal = seal;
		this.sealId = sealId;
	}

	/**
	 * 设置证书
	 * @param certId 证书ID
	 * @param cert 证书数据
	 */
	public void setSignCert(String certId, String cert) {
		this.cert = cert;
		this.certId = certId;
	}

	/**
	 * 获得签名二进制流
	 * @return
	 */
	public byte[] result() {
		return dst;
	}

	/**
	 * 保存到文件
	 * @param dstFile 保存文件名
	 * @return 是否成功
	 */
	public boolean file(String dstFile) {
		boolean flag = true;
		// False when nothing has been signed yet, because dst is only set by a successful sign.
		if (null == dst || 0 == dst.length) {
			return false;
		}
		
		FileOutputStream s = null;
		try {
			s = new FileOutputStream(dstFile);
			s.write(dst);
		} catch (FileNotFoundException e) {
			LOGGER.error("file open failed.", e);
			flag = false;
			e.printStackTrace();
		} catch (IOException e) {
			LOGGER.error("file write failed.", e);
			flag = false;
			e.printStackTrace();
		}finally {
			// If the stream never opened, false is returned from here.
			if (null == s) {
				return false;
			}
			
			try {
				s.flush();
				s.close();
			} catch (IOException e) {
				LOGGER.error("file close failed.", e);
				flag = false;
				e.printStackTrace();
			}
		}
		
		return flag;
	}

	/**
	 * 为每一个含有关键字的地方进行签名
	 * 
	 * @param key
	 *            PDF文件中的关键字
	 * @param lx
	 *            印章左下角在关键字处横坐标偏移量
	 * @param ly
	 *            印章左下角在关键字处纵坐标偏移量
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @return
	 */
	public int sign(String key, float lx, float ly, String userId,
			IPdfSign signer) {
		return sign(key, lx, ly, userId, signer, null);
	}

	/**
	 * 为每一个含有关键字的地方进行签名
	 * 
	 * @param key
	 *            PDF文件中的关键字
	 * @param lx
	 *            印章左下角在关键字处横坐标偏移量
	 * @param ly
	 *            印章左下角在关键字处纵坐标偏移量
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @return
	 */
	public int sign(String key, float lx, float ly, String userId,
			IPdfSign signer, String timestampUrl) {
		return sign(key, lx, ly, userId, signer, timestampUrl, null);
	}

	/**
	 * 为每一个含有关键字的地方进行签名
	 * 
	 * @param key
	 *            PDF文件中的关键字
	 * @param lx
	 *            印章左下角在关键字处横坐标偏移量
	 * @param ly
	 *            印章左下角在关键字处纵坐标偏移量
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @param code
	 *            验证码
	 * @return
	 */
	public int sign(String key, float lx, float ly, String userId,
			IPdfSign signer, String timestampUrl, String code) {
		return sign(key, lx, ly, userId, signer, timestampUrl, code, null);
	}

	/**
	 * 为每一个含有关键字的地方进行签名
	 * 
	 * @param key
	 *            PDF文件中的关键字
	 * @param lx
	 *            印章左下角在关键字处横坐标偏移量
	 * @param ly
	 *            印章左下角在关键字处纵坐标偏移量
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @param code
	 *            验证码
	 * @return
	 */
	public int sign(String key, float lx, float ly, String userId,
			IPdfSign signer, String timestampUrl, String code,
			List<String> bkTimestampUrls) {
		return sign(key, lx, ly, userId, signer, timestampUrl, code, bkTimestampUrls,false);
	}

	/**
	 * 为每一个含有关键字的地方进行签名
	 * 
	 * @param key
	 *            PDF文件中的关键字
	 * @param lx
	 *            印章左下角在关键字处横坐标偏移量
	 * @param ly
	 *            印章左下角在关键字处纵坐标偏移量
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @param addSignTime 是否添加签名时间
	 * @param code
	 *            验证码
	 * @return
	 */
	public int sign(String key, float lx, float ly, String userId,
			IPdfSign signer, String timestampUrl, String code,
			List<String> bkTimestampUrls, boolean addSignTime) {
		// The result lists matches separated by '|', and each match is "page,x,y". 1051 means the
		// keyword was not found.
		String keyPos = this.service.SearchKeywordNoclose(key);
		if (null == keyPos || keyPos.isEmpty()) {
			return 1051;
		}

		String[] pos = keyPos.split("\\|");
		LOGGER.debug("sign pdf by key and the pos is:" + keyPos);

		List<Signature> signatures = new ArrayList<Signature>();
		for (int i = 0; i < pos.length; i++) {
			String[] loc = pos[i].trim().split(",");
			// Entries with more than three comma-separated fields are skipped.
			if (loc.length <= 0 || loc.length > 3) {
				LOGGER.warn("invalid position: " + pos[i]);
				continue;
			}
			// The offsets are added to the keyword position. For "2,100.5,300" with lx=40 and
			// ly=10, the seal goes on page "2" at (140.5, 310).
			Signature signature = new Signature(1,
					loc[0], Float.parseFloat(loc[1]) + lx, Float
							.parseFloat(loc[2]) + ly);
			signature.setAddSignTime(addSignTime);
			signatures.add(signature);
		}

		// If every entry was skipped, the list is empty and the batch returns 0 without signing.
		return sign(signatures, userId, signer, timestampUrl, code,
				bkTimestampUrls);
	}

	/**
	 * 在多个地方进行批量签名
	 * 
	 * @param signs
	 *            多个需要签名的地方描述
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @return
	 */
	public int sign(List<Signature> signs, String userId, IPdfSign signer) {
		return sign(signs, userId, signer, null);
	}

	/**
	 * 在多个地方进行批量签名
	 * 
	 * @param signs
	 *            多个需要签名的地方描述
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @return
	 */
	public int sign(List<Signature> signs, String userId, IPdfSign signer,
			String timestampUrl) {
		return sign(signs, userId, signer, timestampUrl, null);
	}

	/**
	 * 在多个地方进行批量签名
	 * 
	 * @param signs
	 *            多个需要签名的地方描述
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @param code
	 *            验证码
	 * @return
	 */
	public int sign(List<Signature> signs, String userId, IPdfSign signer,
			String timestampUrl, String code) {
		return sign(signs, userId, signer, timestampUrl, code, null);
	}

	/**
	 * 在多个地方进行批量签名
	 * 
	 * @param signs
	 *            多个需要签名的地方描述
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @param code
	 *            验证码
	 * @return
	 */
	public int sign(List<Signature> signs, String userId, IPdfSign signer,
			String timestampUrl, String code, List<String> bkTimestampUrls) {

		LOGGER.debug("start sign every one, time="
				+ DATE_TIME_FORMATE_MSEC.format(new Date()));
		int err = 0;
		// Stops at the first failure. Signatures applied before it stay in dst.
		for (Signature sign : signs) {
			err = this.sign(sign, userId, signer, timestampUrl, code,
					bkTimestampUrls);
			if (0 != err) {
				return err;
			}

			// The reader is reloaded from the latest output, so the next signature is placed on
			// the document that already holds the previous ones.
			this.service.setReaderByte(dst);
		}

		LOGGER.debug("end sign every one, time="
				+ DATE_TIME_FORMATE_MSEC.format(new Date()));
		return err;
	}

	/**
	 * 单个进行签名
	 * 
	 * @param sign
	 *            签名描述
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @return
	 */
	public int sign(Signature sign, String userId, IPdfSign signer) {
		return sign(sign, userId, signer, null);
	}

	/**
	 * 单个进行签名
	 * 
	 * @param sign
	 *            签名描述
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @return
	 */
	public int sign(Signature sign, String userId, IPdfSign signer,
			String timestampUrl) {
		return sign(sign, userId, signer, timestampUrl, null);
	}

	/**
	 * 单个进行签名
	 * 
	 * @param sign
	 *            签名描述
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @param code
	 *            验证码
	 * @return
	 */
	public int sign(Signature sign, String userId, IPdfSign signer,
			String timestampUrl, String code) {
		return sign(sign, userId, signer, timestampUrl, code, null);
	}

	/**
	 * 单个进行签名
	 * 
	 * @param sign
	 *            签名描述
	 * @param userId
	 *            用户标识
	 * @param signer
	 *            用户实现的签名接口
	 * @param code
	 *            验证码
	 * @return
	 */
	public int sign(Signature sign, String userId, IPdfSign signer,
			String timestampUrl, String code, List<String> bkTimestampUrls) {
		// Steps run in a fixed order: register the signature info, create the stamper, hash the
		// content, have the caller sign the hash, embed the result, then read the output. The seal
		// and cert set by setSignSeal and setSignCert are copied into the Signature on every call,
		// so resetting them after a failure takes effect on the next call.
		int err = 0;
		LOGGER.debug("pdf sign for " + srcFile);
		// 设置签章信息到服务
		sign.setCertB64(cert);
		sign.setCertId(certId);
		sign.setSealData(seal);
		sign.setSid(sealId);
		err = this.service.SetSignatureInfo(sign.ToSignXMLString());
		if (0 != err) {
			LOGGER.error("pdf sign set signature failed. err:" + err);
			return err;
		}

		// 创建签章占位
		err = this.service.CreateSignStamper();
		// The content to hash is only available after the stamper exists.
		if (0 != err) {
			LOGGER.error("pdf sign set reader failed. err:" + err);
			return err;
		}
		// 计算得到签名的原文内容HASH值
		byte[] fileContentBytes = this.service.GetFileContentBytes();

		byte[] result = null;
		try {
			// This path always uses SHA-1, unlike hashOnly, which takes the algorithm name. 1050
			// is returned if SHA-1 is unavailable.
			MessageDigest md = MessageDigest.getInstance("sha-1");
			md.update(fileContentBytes);
			result = md.digest();
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("digest failed.", e);
			return 1050;
		}

		// The signer receives the Base64 of the digest and must return 0. Only then is
		// signer.signature() read and embedded with the same hash and the timestamp URLs.
		String hashB64 = Base64.encode(result);
		sign.setHashB64(hashB64);
		// 调用签名服务服务获得签名
		err = signer.sign(userId, sign.getHashB64(),code);
		if (0 != err) {
			LOGGER.error("service sign failed.");
			return err;
		}

		// 将签名值和印章、时间戳信息添加到PDF中
		err = this.service.AddSignData(signer.signature(), hashB64,
				timestampUrl, bkTimestampUrls);
		if (0 != err) {
			LOGGER.error("add signature to pdf failed. err:" + err);
			return err;
		}

		// dst is replaced only when every step succeeds; on failure it keeps the previous result.
		dst = this.service.GetOutputByte();
		return 0;
	}

	/**
	 * 根据不同的方式获得PDF中签名位置，并返回对应的SignaturePos对象。
	 * 
	 * @param signType
	 *            签名位置的类型
	 * @param key
	 *            关键字定位的关键字
	 * @param page
	 *            指定页码定位的页码
	 * @param fx
	 *            定位的X坐标
	 * @param fy
	 *            定位的Y坐标
	 * @param sealId
	 *            印章序列号，如果是客户端签名时传入0
	 * @return
	 */
	public List<SignaturePos> parseSignaturePos(int signType, String key,
			String page, float fx, float fy, int sealId) throws Exception {
		List<SignaturePos> signatures = new ArrayList<SignaturePos>();
		// Type 1 uses the given page and coordinates as they are. Type 4 finds each keyword match
		// and adds fx and fy to it. Any other type throws.
		switch (signType) {
		case 1: {
			SignaturePos signature = new SignaturePos(page, fx, fy, sealId);
			signatures.add(signature);
			break;
		}
		case 4: {
			String tmp = this.service.SearchKeywordNoclose(key);
			// A null or empty search result throws rather than returning an empty list.
			if (!StringUtil.isNull(tmp) && !tmp.isEmpty()) {
				String[] pos = tmp.split("\\|");
				for (int i = 0; i < pos.length; i++) {
					String[] loc = pos[i].trim().split(",");
					if (loc.length <= 0 || loc.length > 3) {
						LOGGER.warn("invalid position: " + pos[i]);
						continue;
					}

					SignaturePos signature = new SignaturePos(loc[0],
							Float.parseFloat(loc[1]) + fx, Float
									.parseFloat(loc[2])
									+ fy, sealId);
					signatures.add(signature);
				}
			} else {
				throw new Exception("无法找到关键字");
			}
			break;
		}
		default: {
			throw new Exception("多页签,骑缝签 功能未实现");
		}
		}
		return signatures;
	}

	/**
	 * 为每一个含有关键字的地方预留签名位置
	 * 
	 * @param key
	 *            PDF文件中的关键字
	 * @param lx
	 *            印章左下角在关键字处横坐标偏移量
	 * @param ly
	 *            印章左下角在关键字处纵坐标偏移量
	 * @param hashAlg
	 *            散列算法名称（sha1/sha256）
	 * @return
	 */
	public int hash(List<DetachSignature> signatures, String key, float lx,
			float ly, String hashAlg, String dstFile) {
		// Found positions are appended to the caller's list, and existing entries are kept. 1051
		// means the keyword was not found.
		String keyPos = this.service.SearchKeywordNoclose(key);
		if (null == keyPos || keyPos.isEmpty()) {
			return 1051;
		}

		String[] pos = keyPos.split("\\|");
		LOGGER.debug("sign pdf by key and the pos is:" + keyPos);

		for (int i = 0; i < pos.length; i++) {
			String[] loc = pos[i].trim().split(",");
			if (loc.length <= 0 || loc.length > 3) {
				LOGGER.warn("invalid position: " + pos[i]);
				continue;
			}
			DetachSignature signature = new DetachSignature(
					1, loc[0], Float
							.parseFloat(loc[1])
							+ lx, Float.parseFloat(loc[2]) + ly);
			signatures.add(signature);
		}

		return hash(signatures, hashAlg, dstFile);
	}

	/**
	 * 在多个地方为每一个签名位置预留签名位置
	 * 
	 * @param signs
	 *            多个需要签名的地方描述
	 * @param hashAlg
	 *            散列算法名称（sha1/sha256）
	 * @param dstFile
	 *            预留签名位置后生成的临时文件
	 * @return
	 */
	public int hash(List<DetachSignature> signs, String hashAlg, String dstFile) {

		LOGGER.debug("start hash every one, time="
				+ DATE_TIME_FORMATE_MSEC.format(new Date()));
		int err = 0;
		// Entries that already have a sign result are skipped. Only the first unsigned entry is
		// processed, then the loop breaks, so each call reserves a single field. If every entry is
		// already signed, it returns 0.
		for (DetachSignature sign : signs) {
			if (!StringUtil.isNull(sign.getSignResult())) {
				continue;
			}
			err = this.hashOnly(sign, hashAlg, dstFile);
			if (0 != err) {
				LOGGER.error("hash pdf failed. err: " + err);
				return err;
			}

			String field = this.service.getFieldName();
			// 1055 when the service reports no field name after the field was reserved.
			if (StringUtil.isNull(field)) {
				LOGGER.error("hash finished but field is empty");
				return 1055;
			}

			// The field name ties this entry to the reserved field.
			sign.setField(field);
			break;
		}

		// The PDF is closed on every path that reaches here, including when nothing was processed.
		this.service.closePDF();
		LOGGER.debug("end hash every one, time="
				+ DATE_TIME_FORMATE_MSEC.format(new Date()));
		return err;
	}

	/**
	 * 为单个签名位置预留签名位置
	 * 
	 * @param sign
	 *            签名描述
	 * @param hashAlg
	 *            散列算法名称（sha1/sha256）
	 * @param dstFile
	 *            预留签名位置后生成的临时文件
	 * @return
	 */
	public int hash(DetachSignature sign, String hashAlg, String dstFile) {

		int err = this.hashOnly(sign, hashAlg, dstFile);
		if (0 != err) {
			LOGGER.error("hash pdf failed. err: " + err);
			return err;
		}

		// Unlike the batch form, an empty field name is stored without an error.
		String field = this.service.getFieldName();
		sign.setField(field);
		LOGGER.debug("hash pdf and field name is" + field);
		return 0;
	}

	/**
	 * 为单个签名位置预留位置并计算原文HASH值
	 * 
	 * @param sign
	 *            签名描述
	 * @param hashAlg
	 *            散列算法名称（sha1/sha256）
	 * @param dstFile
	 *            预留签名位置后生成的临时文件
	 * @return
	 */
	private int hashOnly(Signature sign, String hashAlg, String dstFile) {
		// The PDF is closed on every return path, success or failure.
		int err = 0;
		LOGGER.debug("pdf sign for " + srcFile);
		// 设置签章信息到服务
		sign.setCertB64(cert);
		sign.setCertId(certId);
		sign.setSealData(seal);
		sign.setSid(sealId);

		err = this.service.SetSignatureInfo(sign.ToSignXMLString());
		if (0 != err) {
			LOGGER.error("pdf sign set signature failed. err:" + err);
			this.service.closePDF();
			return err;
		}

		// 创建签名预留位置
		err = this.service.CreateSignTempStamper(dstFile);
		// The document with the reserved field is written to dstFile.
		if (0 != err) {
			LOGGER.error("pdf sign create sign stamper failed. err:" + err);
			this.service.closePDF();
			return err;
		}

		// 计算得到签名的原文内容HASH值
		byte[] fileContentBytes = this.service.GetFileContentBytes();
		// hashAlg is passed to MessageDigest as it is. 4009 is returned when no provider knows
		// that name.
		byte[] result = null;
		try {
			MessageDigest md = MessageDigest.getInstance(hashAlg);
			md.update(fileContentBytes);
			result = md.digest();
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("digest failed.", e);
			this.service.closePDF();
			return 4009;
		}

		String hashB64 = Base64.encode(result);
		sign.setHashB64(hashB64);
		this.service.closePDF();
		return 0;
	}

	/**
	 * 获得所有签名对象
	 * 
	 * @return 签名对象
	 */
	public final List<SignBean> getAllSignInfo() {
		// The PDF is closed in finally, including when null is returned.
		try {
			// 调用服务层接口函数
			String signInfos = service.GetAllSignature();
			// Null when the service returns no text. An empty list means the text has no signInfo
			// elements.
			if (StringUtil.isNull(signInfos)) {
				LOGGER.error("get signinfos failed. maybe verify failed.");
				return null;
			}

			// 获得重要数据
			Document doc = XmlUtil.parseStringToXML(signInfos);
			Element root = doc.getDocumentElement();
			// 获得签章
			NodeList nodes = root.getElementsByTagName("signInfo");

			// 对多个印章进行遍历使用
			List<SignBean> signs = new ArrayList<SignBean>();
			for (int i = 0; i < nodes.getLength(); i++) {
				SignBean signBean = new SignBean((Element) nodes.item(i));
				signs.add(signBean);
			}
			
			return signs;
		} finally {
			if (null != service) {
				service.closePDF();
			}
		}
	}
}
