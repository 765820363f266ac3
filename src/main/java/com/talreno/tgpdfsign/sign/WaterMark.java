/*
 * Holds watermark text and an RGB color, filled by a constructor, the setters or loadByXML.
 * drawWaterMark draws the text along the diagonal of a width by height area, using the largest
 * bold font size that fits the diagonal length.
 */
package com.talreno.tgpdfsign.sign;

import com.valvotra.tgtext.util.XmlUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.w3c.dom.Element;

import java.awt.Canvas;

/**
 * 水印实体类
 */
public class WaterMark {

	// 签章文字
	private String text;

	// RGB值
	private int red;
	private int green;
	private int blue;

	public WaterMark() {
	}

	/**
	 * Default color is a mid grey, 151 for each component.
	 */
	public WaterMark(String content) {
		this.text = content;
		this.red = 151;
		this.green = 151;
		this.blue = 151;
	}

	public WaterMark(String content, int r, int g, int b) {
		this.text = content;
		this.red = r;
		this.green = g;
		this.blue = b;
	}

	/**
	 * 
	 * @功能: 根据文档加载
	 * @param wmEle
	 *            void
	 */
	public final void loadByXML(Element wmEle) {
		// Fields are read in order; if a tag is missing or not a number, parsing stops silently.
		// Fields already read keep their new values and the rest keep their old ones.
		try {
			this.text = XmlUtil.getElementText(wmEle, "text");
			this.red = Integer.parseInt(XmlUtil.getElementText(wmEle, "red"));
			this.green = Integer.parseInt(XmlUtil.getElementText(wmEle,
					"green"));
			this.blue = Integer
					.parseInt(XmlUtil.getElementText(wmEle, "blue"));
		} catch (Exception ex) {

		}
	}

	/**
	 * 绘制水印
	 * 
	 * @param g2D
	 * @param width
	 * @param height
	 */
	public void drawWaterMark(Graphics2D g2D, int width, int height) {
		double wmlen = java.lang.Math.sqrt((width * width + height * height)); // 签名对角线的长度，
		g2D.setFont(getWMFont(wmlen));
		g2D.setColor(getWMColor());
		// Law of cosines gives the angle between the height side and the diagonal. For width 300
		// and height 400, the diagonal is 500 and cos = (160000+250000-90000)/400000 = 0.8, so
		// theta is about 0.6435 rad.
		double theta = java.lang.Math.acos((height * height + wmlen * wmlen - width
				* width)
				/ (2.0 * height * wmlen));
		// The rotation stays on g2D after this method returns, so the caller's later drawing is
		// rotated too.
		g2D.rotate(theta);
		g2D.drawString(getText(), 15, 15);
	}

	/**
	 * Tries bold sizes 46, 44, … 4 and returns the first whose text width is below iconWidth. If
	 * none fits, size 4 is returned anyway.
	 */
	private Font getWMFont(double iconWidth) {
		Font font = null;
		FontMetrics fm = null;
		for (int i = 46; i >= 4; i -= 2) {
			font = new Font("宋体", Font.BOLD, i);
			fm = new Canvas().getFontMetrics(font);
			if (fm.stringWidth(text) < iconWidth)
				break;
		}
		return font;
	}

	/**
	 * Color throws IllegalArgumentException when a component is outside 0–255, for example after
	 * loadByXML reads 300.
	 */
	public Color getWMColor() {
		Color color = new Color(this.red, this.green, this.blue);
		return color;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

}
