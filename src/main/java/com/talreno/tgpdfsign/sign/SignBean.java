/*
 * Turns one signInfo XML element into a record of signature details, certificate details and seal
 * data by reading named child element texts through XmlUtil. Seal name and seal data become an
 * empty string when StringUtil.isNull reports them missing, while certificate fields follow
 * CertBean's setter rules.
 */
package com.talreno.tgpdfsign.sign;

import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

public class SignBean {
	private SignatureBean signInfo;
	private CertBean certInfo;
	private String sealName;
	private String sealB64;

	public SignBean() {
	}

	/**
	 * 初始化所有参数
	 * 
	 * @param element
	 */
	public SignBean(Element element) {
		// A null element leaves every field null.
		if (null != element) {

			signInfo = new SignatureBean();
			// 获得签名对象相关参数
			signInfo.setSignatureName(XmlUtil.getElementText(element, "name"));
			// Integer.parseInt throws NumberFormatException if the verify text is null or not a
			// whole number, which aborts construction.
			signInfo.setIsModify(Integer.parseInt(XmlUtil.getElementText(
					element, "verify")));
			signInfo.setSignDate(XmlUtil.getElementText(element, "signDate"));
			signInfo.setTimeFrom(XmlUtil.getElementText(element, "timeFrom"));
			// 获得签名证书相关参数
			certInfo = new CertBean();
			certInfo.setCn(XmlUtil.getElementText(element, "certcn"));
			certInfo.setSn(XmlUtil.getElementText(element, "certsn"));
			certInfo.setValidSDate(XmlUtil.getElementText(element, "certSDate"));
			certInfo.setValidEDate(XmlUtil.getElementText(element, "certEDate"));
			// Certificate fields are filled before setVerify below, which is passed the two
			// validity dates read back from certInfo; those dates stay null when the XML gave null
			// or "null".
			certInfo.setIssuer(XmlUtil.getElementText(element, "certIssuer"));
			//获得证书有效性
			signInfo.setVerify(certInfo.getValidSDate(), certInfo.getValidEDate());
			// 获得印章相关参数
			setSealName(XmlUtil.getElementText(element, "sealName"));
			setSealB64(XmlUtil.getElementText(element, "sealB64"));
		}
	}

	public final SignatureBean getSignInfo() {
		return this.signInfo;
	}

	public final void setSignInfo(SignatureBean newSignInfo) {
		this.signInfo = newSignInfo;
	}

	public final CertBean getCertInfo() {
		return this.certInfo;
	}

	public final void setCertInfo(CertBean newCertInfo) {
		this.certInfo = newCertInfo;
	}

	public final String getSealName() {
		return sealName;
	}

	public final void setSealName(String newSealName) {
		if (!StringUtil.isNull(newSealName)) {
			sealName = newSealName;
		} else {
			sealName = "";
		}

	}

	public final String getSealB64() {
		return sealB64;
	}

	public final void setSealB64(String newSealB64) {
		if (!StringUtil.isNull(newSealB64)) {
			sealB64 = newSealB64;
		} else {
			sealB64 = "";
		}

	}
}
