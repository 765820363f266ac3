/*
 * Reads a seal header's ID, version and Vid, from a Header XML element or from the header of a
 * parsed ASN.1 seal. Both paths return 0 on success and 1 on an exception. They return 2 when the
 * header is missing or, in XML, when any of its three elements is missing.
 */
package com.talreno.tgpdfsign.seal;

import com.valvotra.tgtext.util.XmlUtil;
import com.talreno.tgpdfsign.asn1.GBSESeal;
import com.talreno.tgpdfsign.asn1.SESHeader;

import org.w3c.dom.Element;

public class SES_Header  {
    private String ID;
    private String version;
    private String Vid;
    
    private int length;
    
	public int loadByXML(Element root) {
        try{
            Element header = XmlUtil.getElement(root, "Header");
            if(null == header) return 2;
            
            Element element = XmlUtil.getElement(header, "ID");
            if(null == element) return 2;
            ID = element.getTextContent();
            
            element = XmlUtil.getElement(header, "version");
            if(null == element) return 2;
            version = element.getTextContent();
            
            element = XmlUtil.getElement(header, "Vid");
            if(null == element) return 2;
            Vid = element.getTextContent();
            
        }
        catch(Exception ex)
        {
            return 1;
        }
           
        return 0;
	}
	
	public int gbLoadByXML(GBSESeal seSeal) {
        try{
            SESHeader sesHeader = seSeal.getSesSealInfoV2().getHeader();
            if(sesHeader == null) return 2;
            
            ID = sesHeader.getId().getString();
            // The version is an ASN.1 integer kept as a decimal string, matching the text form
            // that the XML path stores.
            version = String.valueOf(sesHeader.getVersion().getValue());
            Vid = sesHeader.getVid().getString(); 
        }
        catch(Exception ex)
        {
            return 1;
        }
           
        return 0;
	}
}
