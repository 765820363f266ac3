/*
 * Reads the QR code content text from its XML element and keeps it for getContent.
 */
package com.talreno.tgpdfsign.param;

import com.talreno.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

public class ParamQRCode {

    private String content;

    public String getContent() {
        return content;
    }

    /**
     * Returns 0 on success, 1 when there is no content to encode.
     */
    public int loadByXML(Element qrCode) {
        String text = XmlUtil.getElementText(qrCode, "content");
        // An empty <content/> also gives 1, as ParamSignTest checks, and content then keeps its
        // old value.
        if (StringUtil.isNull(text))
            return 1;
        content = text;
        return 0;
    }
}
