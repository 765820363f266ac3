/*
 * Holds the property block of an electronic seal, namely its type, name, certificate and dates,
 * filled from XML or from a parsed ASN.1 seal info. Both loaders return 0 on success, 2 when the
 * block is missing and 1 on failure.
 */
package com.talreno.tgpdfsign.seal;

import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;
import com.talreno.tgpdfsign.asn1.SESPropertyInfo;
import com.talreno.tgpdfsign.asn1.SESSealInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

public class SES_ESPropertyInfo { 
	/**
	 * Each object has its own formatter, since SimpleDateFormat keeps mutable state while parsing.
	 * Dates are read as year-month-day hours:minutes:seconds in the default time zone.
	 */
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String type;
	private String name;
	private String cert;
	private Date createDate;
	private Date validStart;
	private Date validEnd;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCert() {
		return cert;
	}
	
	public void setCert(String cert) {
		this.cert = cert;
	}
	
	public Date getCreateDate() {
		return createDate;
	}
	
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	
	public Date getValidStart() {
		return validStart;
	}
	
	public void setValidStart(Date validStart) {
		this.validStart = validStart;
	}
	
	public Date getValidEnd() {
		return validEnd;
	}
	
	public void setValidEnd(Date validEnd) {
		this.validEnd = validEnd;
	}
	
    /**
     * type, name and cert are required, and createDate is optional. validStart and validEnd are
     * not read on this path, so they keep their previous values.
     */
    public int loadByXML(Element sealInfo) {
        try{
            Element propertyInfo = XmlUtil.getElement(sealInfo, "PropertyInfo");
            if(null == propertyInfo) return 2;
            
            Element element = XmlUtil.getElement(propertyInfo, "type");
            if(null == element) return 2;
            type = element.getTextContent();
            
            element = XmlUtil.getElement(propertyInfo, "name");
            if(null == element) return 2;
            name = element.getTextContent();
            
            element = XmlUtil.getElement(propertyInfo, "cert");
            if(null == element) return 2;
            cert = element.getTextContent();
            
            element = XmlUtil.getElement(propertyInfo, "createDate");
            try {
            	if (null != element)
            		createDate = dateTimeFormat.parse(element.getTextContent());
			} catch (Exception e) {
				createDate = new Date();
			}
        }
        catch(Exception ex)
        {
            return 1;
        }
           
        return 0;
    }
    
    public int gbLoadByXML(SESSealInfo sesSealInfo) {
        try{
            SESPropertyInfo sesPropertyInfo = sesSealInfo.getProperty();
            if(sesPropertyInfo == null) return 2;
            
            // The ASN.1 type is an integer stored as its decimal string, so 1 becomes "1".
            type = String.valueOf(sesPropertyInfo.getType().getValue());
            name = sesPropertyInfo.getName().getString();
            // Only the first certificate in the list is kept, Base64 encoded. An empty list
            // throws, and the method returns 1.
            cert = Base64.encode(sesPropertyInfo.getCertList().getCerts()[0].getOctets());
            createDate = sesPropertyInfo.getCreateDate().getDate();
            validStart = sesPropertyInfo.getValidStart().getDate();
            validEnd = sesPropertyInfo.getValidEnd().getDate();
        }
        catch(Exception ex)
        {
            return 1;
        }
           
        return 0;
    }
}
