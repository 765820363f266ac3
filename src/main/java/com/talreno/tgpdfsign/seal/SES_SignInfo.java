/*
 * Holds a seal's signing data: certificate, signature algorithm, signature value and signing time,
 * from a SignInfo XML element or a parsed ASN.1 seal. Both loaders return 0 on success and 1 on
 * exceptions. The XML path returns 2 when SignInfo, cert, signatureAlgorithm or signData is
 * missing.
 */
package com.talreno.tgpdfsign.seal;

import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;
import com.talreno.tgpdfsign.asn1.GBSESeal;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

public class SES_SignInfo {
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private String cert;
	private String signatureAlgorithm;
	private String signData;
	private Date signDate;
	
    public int loadByXML(Element root) {
        try{
            Element signInfo = XmlUtil.getElement(root, "SignInfo");
            if(null == signInfo) return 2;
            
            Element element = XmlUtil.getElement(signInfo, "cert");
            if(null == element) return 2;
            cert = element.getTextContent();
            
            element = XmlUtil.getElement(signInfo, "signatureAlgorithm");
            if(null == element) return 2;
            signatureAlgorithm = element.getTextContent();
            
            element = XmlUtil.getElement(signInfo, "signData");
            if(null == element) return 2;
            signData = element.getTextContent();
            // signDate is optional, and an unparsable value becomes the current time rather than
            // failing the load.
            try {
	            element = XmlUtil.getElement(signInfo, "signDate");
	            if (null != element)
	            	signDate = dateTimeFormat.parse(element.getTextContent());
            } catch (Exception e) {
            	signDate = new Date();
			}
        }
        catch(Exception ex)
        {
            return 1;
        }
           
        return 0;
    }
    
    public int gbLoadByXML(GBSESeal seSeal) {
        try{
        	cert = Base64.encode(seSeal.getCert().getOctets());
        	signatureAlgorithm = seSeal.getSignAlgID().getId();
        	signData = seSeal.getSignedValue().getString();
        	// The ASN.1 path does not read a date from the seal, so the signing time is always the
        	// moment of loading.
        	signDate = new Date(); 
        }
        catch(Exception ex)
        {
            return 1;
        }
           
        return 0;
    }

}
