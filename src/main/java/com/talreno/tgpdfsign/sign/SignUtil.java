/*
 * Creates CMS (PKCS#7) signed data with Bouncy Castle, loads certificates and private keys from
 * DER bytes or PEM files, and turns the signature XML returned by a PdfSignImpl into SignBean
 * lists. Pkcs7Sign and signSummary follow the same path: register the BC provider, wrap the
 * certificate in a JcaCertStore, build a direct-signature signer info, then generate signed data
 * that carries the content inside it. Both getAllSignInfo overloads share the instance field
 * signImpl and call it in a fixed order: open, read signatures, close. The loaders and signers
 * catch every exception, print the stack trace and return null. test and main take the key and
 * certificate under the first alias of a PKCS#12 keystore and pass them to signSummary.
 */
package com.talreno.tgpdfsign.sign;

import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.util.Store;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 签章工具类
 */
public class SignUtil {
	
	/**
	 * One reader per SignUtil instance, reused by every getAllSignInfo call; each call opens it
	 * and closes it again before parsing.
	 */
	private PdfSignImpl  signImpl = new PdfSignImpl();
	
	
	/**
	 * Signs the bytes of plaintext with SHA256withRSA and returns the Base64 of the whole CMS
	 * encoding. Because the content is encapsulated, the plaintext travels inside the result. cert
	 * must be an X509Certificate; otherwise the cast throws and null is returned.
	 */
	public static String Pkcs7Sign(String plaintext, PrivateKey pKey, Certificate cert) {
	        try {
	            // addProvider does nothing if BC is already installed, so repeated calls are
	            // harmless. The provider must be registered before setProvider("BC") is resolved
	            // in build.
	            Security.addProvider(new BouncyCastleProvider());
	            List certList = new ArrayList();
	            certList.add(cert);
	            Store certs = new JcaCertStore(certList);
	            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
	            JcaSimpleSignerInfoGeneratorBuilder builder = new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").setDirectSignature(true);
	            gen.addSignerInfoGenerator(builder.build("SHA256withRSA", pKey, (X509Certificate) cert));
	            gen.addCertificates(certs);
	            // getBytes() uses the platform default charset, so the same text can yield
	            // different signed bytes on different machines.
	            CMSTypedData msg = new CMSProcessableByteArray(plaintext.getBytes());
	            // true encapsulates the content, so the content is stored inside the signed data.
	            CMSSignedData s = gen.generate(msg, true);
	            return Base64.encode(s.getEncoded());
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        return null;
	    }
	
	
	
	/**
	 * Reads DER or PEM certificates one after another while bytes remain and keeps only the last
	 * one, so a chain of three yields the third. An empty array returns null. If a later
	 * certificate fails to parse, the last one parsed before the failure is returned.
	 */
	public static Certificate getCertFromBytes(byte[] certBytes) {
		Certificate cert = null;
		try {
			InputStream fi;
			fi = new ByteArrayInputStream(certBytes);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			while (fi.available() > 0) {
				cert = cf.generateCertificate(fi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return cert;
	}

	/**
	 * Reads only the first PEM object in the file; if that object is anything other than an
	 * X509Certificate, such as a key, the result is null.
	 */
	public static Certificate getCertFromFile(String fp) {
		X509Certificate cer = null;
		Security.addProvider(new BouncyCastleProvider());
		try {
			PEMReader preader = new PEMReader(new InputStreamReader(
					new FileInputStream(fp)));
			Object o = preader.readObject();
			if (o instanceof X509Certificate)
				cer = (X509Certificate) o;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cer;
	}

	/**
	 * A key is returned only when the first PEM object is read as a KeyPair, and its private half
	 * is taken; any other object, or a read error, gives null.
	 */
	public static PrivateKey getPkFromFile(String fp) {
		PrivateKey pKey = null;
		KeyPair pair = null;
		Security.addProvider(new BouncyCastleProvider());
		try {
			PEMReader preader = new PEMReader(new InputStreamReader(
					new FileInputStream(fp)));
			Object o = preader.readObject();
			if (o instanceof KeyPair) {
				pair = (KeyPair) o;
				pKey = pair.getPrivate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pKey;
	}
	
	/**
	*
	* @功能：消息摘要签名
	* @param message  输入消息摘要信息
	* @param prikey 证书私钥
	* @param certbytes 证书信息
	* @return byte[] 返回消息摘要签名信息，失败时返回null
	*/
	public byte[] signSummary( byte[] message,byte[] prikey, byte[] certbytes )
	 {
	  try
	  {
	   // Parses certificates the same way as getCertFromBytes, so the last certificate in
	   // certbytes becomes the signer certificate.
	   InputStream fi;
	   fi = new ByteArrayInputStream(certbytes);
	   Certificate cert = null;
	   CertificateFactory cf = CertificateFactory.getInstance("X.509");
	   while (fi.available() > 0) {
	    cert = cf.generateCertificate(fi);
	   }
	   
	   // prikey must be a PKCS#8 DER-encoded RSA key; the KeyFactory comes from the default
	   // providers, before BC is added below.
	   PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(prikey);
	   KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	   PrivateKey pKey = keyFactory.generatePrivate(pkcs8KeySpec);   
	   Security.addProvider(new BouncyCastleProvider());
	   List certList = new ArrayList();
	   certList.add(cert);
	             Store certs = new JcaCertStore(certList);
	   CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
	   JcaSimpleSignerInfoGeneratorBuilder  builder = new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").setDirectSignature(true);
	   // Uses SHA1withRSA here, unlike Pkcs7Sign. The message bytes are treated as content and
	   // hashed again; they are not used as a ready-made digest.
	   gen.addSignerInfoGenerator(builder.build("SHA1withRSA", pKey, (X509Certificate)cert));
	             gen.addCertificates(certs);
	   CMSTypedData msg = new CMSProcessableByteArray(message);
	   CMSSignedData s = gen.generate(msg, true);
	   // Returns raw DER bytes of the ContentInfo, not Base64; callers such as test encode them
	   // themselves.
	   return s.getContentInfo().getEncoded("DER");
	     }
	     catch (Exception ex)
	  {
	      ex.printStackTrace();
	  }
	     return null;
	 }
	
	
	/**
	*
	* @功能: 获取文件签章信息
	* @param signFile
	* @return List<SignBean>
	*/
	public final List<SignBean> getAllSignInfo(String signFile ){
		// Returns null when the file cannot be opened (non-zero errCode) or when the signature
		// text is empty. Otherwise it returns a list with one SignBean per signInfo element
		// anywhere under the root, which may be empty.
		int errCode = 0;
		String signInfo = "";
		List<SignBean>  signs=null; 
		// 1.打开文件
		errCode = signImpl.setReader(signFile, "");
		if ( 0 == errCode )
		{
			// 2. 获取文件签章信息
			signInfo = signImpl.GetAllSignature();
			// 3.关闭文件释放资源
			signImpl.closePDF();
		}
		// isNull also counts the literal text "null" as empty, so such a reply yields null rather
		// than a parse attempt.
		if ( 0 == errCode && !StringUtil.isNull(signInfo) )
		{
			// 4.xml元素提取
			Document doc = XmlUtil.parseStringToXML(signInfo);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("signInfo");
			signs = new ArrayList<SignBean>();
			for ( int i = 0; i < nodes.getLength(); i++ )
			{	
				SignBean signBean = new SignBean((Element)nodes.item(i));
				signs.add(signBean);
			}
		}
		return signs;
	}
	
	/**
	*
	* @功能: 获取文件签章信息
	* @param signFileBytes
	* @param pwd
	* @return List<SignBean>
	*/
	public final List<SignBean> getAllSignInfo(byte[] signFileBytes, byte[] pwd){
		// Same flow as the file overload, but the reader is opened from in-memory bytes with the
		// given password bytes.
		int errCode = 0;
		String signInfo = "";
		List<SignBean>  signs=null; 
		// 1.打开文件
		errCode = signImpl.setReaderByte(signFileBytes, pwd );
		if ( 0 == errCode )
		{
			// 2. 获取文件签章信息
			signInfo = signImpl.GetAllSignature();
			// 3.关闭文件释放资源
			signImpl.closePDF();
		}
		if ( 0 == errCode && !StringUtil.isNull(signInfo) )
		{
			// 4.xml元素提取
			Document doc = XmlUtil.parseStringToXML(signInfo);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("signInfo");
			signs = new ArrayList<SignBean>();
			for ( int i = 0; i < nodes.getLength(); i++ )
			{	
				SignBean signBean = new SignBean((Element)nodes.item(i));
				signs.add(signBean);
			}
		}
		return signs;
	}
	
	/**
	 * hash is a Base64 digest; it is decoded, signed with signSummary and re-encoded. The key
	 * password is the same as the keystore password, and only the first alias is used. Any failure
	 * returns "" rather than null.
	 */
	public static String test(String hash){
		try {
			InputStream fis = new FileInputStream("D://server.pfx");
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(fis, "123456".toCharArray());
			String aliasName = keyStore.aliases().nextElement();
			PrivateKey priKey = (PrivateKey) keyStore.getKey(aliasName, "123456".toCharArray());
			X509Certificate tempCert = (X509Certificate)keyStore.getCertificate(aliasName);
			SignUtil su = new SignUtil();
			String ret = Base64.encode(su.signSummary(Base64.decode(hash), priKey.getEncoded(), tempCert.getEncoded()));
			System.out.println("ret==="+ret);
			return ret;
		} catch (Exception e) {
			return "";
		} 
	}
	
	
	
	
	/**
	 * Prints the Base64 certificate and then a signature over a fixed sample; exceptions propagate
	 * instead of being caught.
	 */
	public static void main(String[] args) throws Exception {
		InputStream fis = new FileInputStream("D://server.pfx");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(fis, "123456".toCharArray());
		String aliasName = keyStore.aliases().nextElement();
		PrivateKey priKey = (PrivateKey) keyStore.getKey(aliasName, "123456".toCharArray());
		X509Certificate tempCert = (X509Certificate)keyStore.getCertificate(aliasName);
		SignUtil su = new SignUtil();
		System.out.println(Base64.encode(tempCert.getEncoded()));
		System.out.println(Base64.encode(su.signSummary(Base64.decode("m86gPiA49fT0X2+MkidOuYl4G2U="), priKey.getEncoded(), tempCert.getEncoded())));
	}
}
