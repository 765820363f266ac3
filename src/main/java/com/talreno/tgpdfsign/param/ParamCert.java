/*
 * Holds certificate request settings read from an XML element. loadByXML reads authType, mobile,
 * userPwd and isSinglePay in that order and returns 0 on success, 1, 2 or 3 for the first rejected
 * field, or 9 on an exception; fields stored before a failure stay set.
 */
package com.talreno.tgpdfsign.param;

import com.talreno.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

public class ParamCert {

    private int authType;

    private String mobile;

    private String userPwd;

    /**
     * Stays 0 unless the XML supplies a value.
     */
    private int isSinglePay;

    public int getIsSinglePay() {
        return isSinglePay;
    }

    public void setIsSinglePay(int isSinglePay) {
        this.isSinglePay = isSinglePay;
    }

    /**
     * Authentication type 3 gives "pho"; any other value, including the default 0, gives "acc".
     */
    public String getAuthType() {
        if (authType == 3)
            return "pho";
        return "acc";
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public int loadByXML(Element cert) {
        String text = null;
        try {
            text = XmlUtil.getElementText(cert, "authType");
            if (StringUtil.isNull(text))
                return 1;

            authType = Integer.parseInt(text);
            // Only 1 and 3 pass. For example, "2" returns 1, but authType already holds 2.
            if (authType != 1 && authType != 3) {
                return 1;
            }

            text = XmlUtil.getElementText(cert, "mobile");
            if (StringUtil.isNull(text))
                return 2;
            this.mobile = text;

            text = XmlUtil.getElementText(cert, "userPwd");
            if (StringUtil.isNull(text))
                return 3;
            this.userPwd = text;

            text = XmlUtil.getElementText(cert, "isSinglePay");
            // This field is optional, so a missing value leaves the earlier one in place.
            if (!StringUtil.isNull(text))
                this.isSinglePay = Integer.parseInt(text);

        } catch (Exception e) {
            // For example, isSinglePay "yes" makes parseInt throw, giving 9 after mobile and
            // userPwd are already stored.
            return 9;
        }
        return 0;
    }
}
