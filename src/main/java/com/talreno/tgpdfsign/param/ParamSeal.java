/*
 * Holds the appearance settings of a seal image read from a seal XML element: its type, approval
 * text, the text's font size and type, box size and seal id. Every element is optional, so an
 * absent one keeps the field default, such as a font size of 12 and a 161 by 161 box.
 */
package com.talreno.tgpdfsign.param;

import com.talreno.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

public class ParamSeal {
    private int sealType;
    private String approveText;
    private int fontSize = 12;
    private int fontType;
    private float width = 161;
    private float height = 161;
    private int sealId;

    public String getApproveText() {
        return approveText;
    }

    public void setApproveText(String approveText) {
        this.approveText = approveText;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getSealType() {
        return sealType;
    }

    public void setSealType(int sealType) {
        this.sealType = sealType;
    }

    public int getSealId() {
        return sealId;
    }

    public void setSealId(int sealId) {
        this.sealId = sealId;
    }

    /**
     * Returns 0, or 9 when any number fails to parse. Fields read before the failing one keep
     * their new values, so a failed load can leave the object half updated.
     */
    public int loadByXML(Element seal) {
        Element element = null;
        try {
            element = XmlUtil.getElement(seal, "sealType");
            // sealType and approveText are taken whenever the element exists, even with empty
            // text. An empty sealType makes Integer.parseInt throw, and the method returns 9.
            if (null != element)
                sealType = Integer.parseInt(element.getTextContent());

            element = XmlUtil.getElement(seal, "approveText");
            if (null != element)
                approveText = element.getTextContent();

            // The remaining values are read as text and applied only when StringUtil.isNull does
            // not flag them, so an empty approveSize keeps the default of 12.
            String str = XmlUtil.getElementText(seal, "approveSize");
            if (!StringUtil.isNull(str))
                fontSize = Integer.parseInt(str);

            str = XmlUtil.getElementText(seal, "approveType");
            if (!StringUtil.isNull(str))
                fontType = Integer.parseInt(str);

            str = XmlUtil.getElementText(seal, "approveWidth");
            if (!StringUtil.isNull(str))
                width = Float.parseFloat(str);

            str = XmlUtil.getElementText(seal, "approveHeight");
            if (!StringUtil.isNull(str))
                height = Float.parseFloat(str);

            str = XmlUtil.getElementText(seal, "sealId");
            if (!StringUtil.isNull(str))
                sealId = Integer.parseInt(str);

        } catch (Exception ex) {
            return 9;
        }

        return 0;

    }
}
