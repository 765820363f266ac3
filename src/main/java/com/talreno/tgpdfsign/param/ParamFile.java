/*
 * Reads the position of a signature on one file from an XML element, and which elements are
 * required depends on the sign type. loadByXML fills the fields in document order and stops at the
 * first missing element, returning that element's code; 0 means success.
 */
package com.talreno.tgpdfsign.param;

import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

public class ParamFile {
	private String fileName;	//文件名
	private String posPage;		//页码
	private float posX;			//x坐标
	private float posY;			//y坐标
    private String keyword;
    
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getPosPage() {
		return posPage;
	}
	public void setPosPage(String posPage) {
		this.posPage = posPage;
	}
	public float getPosX() {
		return posX;
	}
	public void setPosX(float posX) {
		this.posX = posX;
	}
	public float getPosY() {
		return posY;
	}
	public void setPosY(float posY) {
		this.posY = posY;
	}
	/**
	 * Codes are 1 for no fileName, 2 for no posPage, 3 for no posX, 4 for no posY, 5 for no
	 * keyword, and 5102 for any exception, such as a non-numeric coordinate. Type 4 skips posPage
	 * but needs keyword, and type 3 skips posX. Any other type, for example 0, needs fileName,
	 * posPage, posX and posY.
	 */
	public int loadByXML(Element file,int signType) {
        Element element = null;
        try {
            element = XmlUtil.getElement(file, "fileName");
            if (null == element)  return 1;
            fileName = element.getTextContent();

            if(signType != 4){
            	element = XmlUtil.getElement(file, "posPage");
            	if (null == element)  return 2;
            	posPage = element.getTextContent();
            }

            if(signType != 3){
	           	element = XmlUtil.getElement(file, "posX");
	            if (null == element)  return 3;
	            posX = Float.parseFloat(element.getTextContent()); 
            }

            element = XmlUtil.getElement(file, "posY");
            if (null == element)  return 4;
            posY = Float.parseFloat(element.getTextContent());
            
            // Only type 4 goes on to read keyword.
            if(signType != 4){
            	return 0;
            }

            element = XmlUtil.getElement(file, "keyword");
            if (null == element)  return 5;
            keyword = element.getTextContent();
        }
        catch(Exception ex) {
        	return 5102;
        }
        
        return 0;
        		
	}
}
