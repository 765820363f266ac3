/*
 * Decodes a Base64 seal and loads its header, seal info and sign info parts, either from an XML
 * document (loadByXML) or from an ASN.1 GB seal structure (gbloadByXML). Both loaders return the
 * same codes: 0 on success; 2, 3 or 4 for the first part whose loader returns a positive value;
 * and 9 for any exception. The Base64 input is stored in data only on success.
 */
package com.talreno.tgpdfsign.seal;

import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;
import com.talreno.tgpdfsign.asn1.GBSESeal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SESeal {
	private String sid;
	private String certId;
	private SES_Header header = new SES_Header();
	private SES_SealInfo sealInfo = new SES_SealInfo();
	private SES_SignInfo signInfo = new SES_SignInfo();
	private String data;
	
	public SES_SealInfo getSealInfo() {
		return sealInfo;
	}
	public String getCertId() {
		return certId;
	}
	public String getSid() {
		return sid;
	}
	
	public String getData() {
		return data;
	}
	
	
	public int loadByXML (String sealData) {
	    //	seal data is a BASE64 encoded XML document
	    try {
	    	byte [] sealByte = Base64.decode(sealData);
        	Element root = null;
			// The decoded bytes are read as UTF-8 text before XML parsing.
			Document doc = XmlUtil.parseStringToXML(new String(sealByte,"utf8"));
			root = doc.getDocumentElement();
			// Parts load in a fixed order and stop at the first failure, so a bad header means
			// seal info and sign info are never attempted.
			if (header.loadByXML(root) > 0) {
		    	return 2;
		    }
		    if (sealInfo.loadByXML(root) > 0) {
		    	return 3;
		    }
		    if (signInfo.loadByXML(root) > 0) {
		    	return 4;
		    }
		    data = sealData;
		    return 0;
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    return 9;
	}
	
	public int gbloadByXML (String sealData) {
		//	seal data is a BASE64 encoded ASN.1 GB seal structure
		try {
		    byte[] input = Base64.decode(sealData);
		    ASN1InputStream asn1Stream = new ASN1InputStream(input);
		    GBSESeal seSeal = GBSESeal.getInstance(asn1Stream.readObject());

		    if (header.gbLoadByXML(seSeal) > 0) {
		    	return 2;
		    }
		    if (sealInfo.gbLoadByXML(seSeal) > 0) {
		    	return 3;
		    }
		    if (signInfo.gbLoadByXML(seSeal) > 0) {
		    	return 4;
		    }		    
		    data = sealData;
		    return 0;
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		return 9;
	}
}
