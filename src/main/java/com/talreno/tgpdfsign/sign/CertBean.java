/*
 * Holds a certificate's name, serial, issuer and validity dates as strings. The cn and sn setters
 * accept any value, while the issuer and date setters keep the previous value when given null or
 * the text "null".
 */
package com.talreno.tgpdfsign.sign;

public class CertBean {
	private String cn;
	private String sn;
	private String issuer;
	private String validSDate;
	private String validEDate;

	public final String getCn() {
		return cn;
	}

	public final void setCn(String newCn) {
		cn = newCn;
	}

	public final String getSn() {
		return sn;
	}

	public final void setSn(String newSn) {
		sn = newSn;
	}

	public final String getIssuer() {
		return issuer;
	}

	public final void setIssuer(String newIssuer) {
		// For example, setIssuer("null") after setIssuer("CA1") leaves issuer as "CA1".
		if (null == newIssuer || StringUtil.isEqual(newIssuer,"null")) {
			return;
		}
		issuer = newIssuer;
	}

	public final String getValidSDate() {
		return validSDate;
	}

	public final void setValidSDate(String newValidSDate) {
		if (null == newValidSDate || StringUtil.isEqual(newValidSDate,"null")) {
			return;
		}
		validSDate = newValidSDate;
	}

	public final String getValidEDate() {
		return validEDate;
	}

	public final void setValidEDate(String newValidEDate) {
		if (null == newValidEDate || StringUtil.isEqual(newValidEDate,"null")) {
			return;
		}
		validEDate = newValidEDate;
	}

}
