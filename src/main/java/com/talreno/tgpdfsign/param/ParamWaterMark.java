/*
 * Reads a watermark's text and red, green and blue components from XML. Each value is checked in
 * turn, and reading stops at the first one that is absent or cannot be parsed.
 */
package com.talreno.tgpdfsign.param;

import com.talreno.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

public class ParamWaterMark {

    private String text;

    private int red;

    private int green;

    private int blue;

    public String getText() {
        return text;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * Returns 0 on success, 1 for no text, 2, 3 or 4 for no red, green or blue, 9 if a colour
     * fails to parse.
     */
    public int loadByXML(Element wm) {
        // Fields are set one at a time, so after a non-zero return the values read before the
        // failure stay set.
        String str = null;
        try {
            str = XmlUtil.getElementText(wm, "text");
            if (StringUtil.isNull(str))
                return 1;
            text = str;

            str = XmlUtil.getElementText(wm, "red");
            if (StringUtil.isNull(str))
                return 2;
            // Text such as "red" makes Integer.parseInt throw NumberFormatException, which is
            // caught below as 9. No range is checked, so values outside 0 to 255 are kept.
            red = Integer.parseInt(str);

            str = XmlUtil.getElementText(wm, "green");
            if (StringUtil.isNull(str))
                return 3;
            green = Integer.parseInt(str);

            str = XmlUtil.getElementText(wm, "blue");
            if (StringUtil.isNull(str))
                return 4;
            blue = Integer.parseInt(str);
        } catch (Exception ex) {
            return 9;
        }
        return 0;
    }
}
