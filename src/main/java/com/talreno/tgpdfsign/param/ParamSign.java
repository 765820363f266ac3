/*
 * Parses a whole signing request XML string into a sign type plus file, certificate, seal,
 * watermark and QR code parameter objects. loadByXML reads the sign type first because the file
 * section's required elements depend on it. It then loads each section in turn and returns the
 * first non-zero code from a child loader. The file section is mandatory and the others are loaded
 * only when present. Seal, watermark and QR code objects are created on first use, so their
 * getters return null until then.
 */
package com.talreno.tgpdfsign.param;

import com.talreno.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParamSign {
    private int signType;
    /**
     * file and cert start non-null, so a request without a cert element leaves cert at its
     * defaults.
     */
    private ParamFile file = new ParamFile();
    private ParamCert cert = new ParamCert();
    private ParamSeal seal;

    private ParamWaterMark wm;
    private ParamQRCode qrcode;

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public ParamFile getFile() {
        return file;
    }

    public void setFile(ParamFile file) {
        this.file = file;
    }

    public ParamCert getCert() {
        return cert;
    }

    public void setCert(ParamCert cert) {
        this.cert = cert;
    }

    public ParamSeal getSeal() {
        return seal;
    }

    public void setSeal(ParamSeal seal) {
        this.seal = seal;
    }

    public ParamWaterMark getWm() {
        return wm;
    }

    public void setWm(ParamWaterMark wm) {
        this.wm = wm;
    }

    public ParamQRCode getQrcode() {
        return qrcode;
    }

    public void setQrcode(ParamQRCode qrcode) {
        this.qrcode = qrcode;
    }

    /**
     * Returns 5100 for input that StringUtil.isNull flags, and 5101 when parsing yields no
     * document or anything throws. Returns 5102 when the root has no file element, otherwise the
     * child's code or 0.
     */
    public int loadByXML(String xmlString) {
        if (StringUtil.isNull(xmlString))
            return 5100;
        int retcode = 0;
        Element element = null;
        try {
            Document doc = XmlUtil.parseStringToXML(xmlString);
            if (null == doc)
                return 5101;
            Element root = doc.getDocumentElement();
            element = XmlUtil.getElement(root, "signType");
            // Without a signType element the type stays 0, so the file section must supply
            // posPage, posX and posY.
            if (null != element)
                signType = Integer.parseInt(element.getTextContent());

            element = XmlUtil.getElement(root, "file");
            if (null == element)
                return 5102;
            // Any positive code from a section aborts the load and leaves later sections as they
            // were.
            retcode = file.loadByXML(element, signType);
            if (retcode > 0)
                return retcode;

            element = XmlUtil.getElement(root, "cert");
            if (null != element) {
                if (null == cert)
                    cert = new ParamCert();
                retcode = cert.loadByXML(element);
                if (retcode > 0)
                    return retcode;
            }

            element = XmlUtil.getElement(root, "seal");
            if (null != element) {
                if (null == seal)
                    seal = new ParamSeal();
                retcode = seal.loadByXML(element);
                if (retcode > 0)
                    return retcode;
            }

            element = XmlUtil.getElement(root, "waterMark");
            if (null != element) {
                if (null == wm)
                    wm = new ParamWaterMark();
                retcode = wm.loadByXML(element);
                if (retcode > 0)
                    return retcode;
            }

            element = XmlUtil.getElement(root, "qrCode");
            // A missing qrCode ends the load successfully, since it is the last section.
            if (null == element)
                return 0;
            if (null == qrcode)
                qrcode = new ParamQRCode();
            retcode = qrcode.loadByXML(element);
            if (retcode > 0)
                return retcode;
        } catch (Exception ex) {
            return 5101;
        }

        return 0;

    }
}
