/*
 * Loads a seal's info block by reading its esID and then delegating to the property and picture
 * loaders, from XML or ASN.1. Child failures are remapped to 3 for the property and 4 for the
 * picture. The property runs first, so a failed property leaves the picture unloaded.
 */
package com.talreno.tgpdfsign.seal;

import com.valvotra.tgtext.util.XmlUtil;
import com.talreno.tgpdfsign.asn1.GBSESeal;
import com.talreno.tgpdfsign.asn1.SESSealInfo;

import org.w3c.dom.Element;

public class SES_SealInfo{
	private String esID;
	/**
	 * Both parts are created with the object, so their getters never return null.
	 */
	private SES_ESPropertyInfo property = new SES_ESPropertyInfo();
	private SES_ESPictrueInfo picture = new SES_ESPictrueInfo();
	private String data;

	public SES_ESPropertyInfo getProperty() {
		return property;
	}

	public SES_ESPictrueInfo getPicture() {
		return picture;
	}
	
	public int loadByXML(Element root) {
		try {
			Element sealInfo = XmlUtil.getElement(root, "SealInfo");
			if (null == sealInfo)
				return 2;

			Element element = XmlUtil.getElement(sealInfo, "esID");
			if (null == element)
				return 2;
			esID = element.getTextContent();

			if (property.loadByXML(sealInfo) > 0)
				return 3;

			if (picture.loadByXML(sealInfo) > 0)
				return 4;

		} catch (Exception ex) {
			return 1;
		}

		return 0;
	}
	
   public int gbLoadByXML(GBSESeal seSeal) {
		try {
			SESSealInfo sesSealInfo = seSeal.getSesSealInfoV2();
			if (null == sesSealInfo) return 2;
			
			esID = sesSealInfo.getEsID().getString();
			
			if (property.gbLoadByXML(sesSealInfo) > 0) return 3;

			if (picture.gbLoadByXML(sesSealInfo) > 0) return 4;

		} catch (Exception ex) {
			return 1;
		}

		return 0;
	}
}
