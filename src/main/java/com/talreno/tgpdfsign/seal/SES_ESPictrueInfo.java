/*
 * Holds a seal's picture: its type, Base64 image data and display size, loaded from XML or from a
 * parsed ASN.1 seal info. It also turns that data into iText images for stamping. Rendering goes
 * through setAlphaToImage, which redraws the decoded picture at 0.6 opacity on a canvas with an
 * alpha channel and adds the optional watermark set through setWaterMark. getImage returns one
 * image, and GetImage cuts the same render into equal vertical strips, one per seal.
 */
package com.talreno.tgpdfsign.seal;

import com.itextpdf.text.Image;
import com.valvotra.tgtext.util.Base64;
import com.talreno.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;
import com.talreno.tgpdfsign.asn1.SESPictureInfo;
import com.talreno.tgpdfsign.asn1.SESSealInfo;
import com.talreno.tgpdfsign.sign.WaterMark;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

public class SES_ESPictrueInfo {
	private String type;
	private String data;
	private float width;
	private float height;
	private WaterMark waterMark;
	/**
	 * Reuses any existing WaterMark and reloads it from the element, so a second call replaces the
	 * earlier settings on the same object.
	 */
	public void setWaterMark(Element wmEle){
		if(null == this.waterMark)
			waterMark = new WaterMark();
		waterMark.loadByXML(wmEle);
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
	public void setData(String data) {
		this.data = data;
	}
	public String getData(){
		return data;
	}
	
    /**
     * Expects a PictrueInfo child with type, data, width and height. Returns 2 if any of them is
     * missing, 1 if width or height is not a number, and 0 otherwise.
     */
    public int loadByXML(Element sealInfo) {
        try{
            Element pictrueInfo = XmlUtil.getElement(sealInfo, "PictrueInfo");
            if(null == pictrueInfo) return 2;
            
            Element element = XmlUtil.getElement(pictrueInfo, "type");
            if(null == element) return 2;
            type = element.getTextContent();
            
            element = XmlUtil.getElement(pictrueInfo, "data");
            if(null == element) return 2;
            data = element.getTextContent();
            
            element = XmlUtil.getElement(pictrueInfo, "width");
            if(null == element) return 2;
            width = Float.parseFloat(element.getTextContent());
            
            element = XmlUtil.getElement(pictrueInfo, "height");
            if(null == element) return 2;
            height = Float.parseFloat(element.getTextContent());
        }
        catch(Exception ex)
        {
            return 1;
        }
           
        return 0;
    }
    
    public int gbLoadByXML(SESSealInfo sesSealInfo) {
        try{
        	// The stored width and height are the ASN.1 values multiplied by this factor, so a
        	// width of 40 becomes 156.
        	float ratio = 3.9f;
            SESPictureInfo sesPictureInfo = sesSealInfo.getPicture();
            if(sesPictureInfo == null) return 2;

            type = sesPictureInfo.getType().getString();
            data = Base64.encode(sesPictureInfo.getData().getOctets());
            width = sesPictureInfo.getWidth().getValue().floatValue() * ratio;
            height = sesPictureInfo.getHeight().getValue().floatValue() * ratio;
            
        }
        catch(Exception ex)
        {
            return 1;
        }
           
        return 0;
    }
    
    private BufferedImage setAlphaToImage(byte[] imagebyte,int alpha){
    	try {
	    	ImageIcon imageIcon = new ImageIcon(imagebyte);   
	        BufferedImage bufferedImage = new BufferedImage(imageIcon.getIconWidth(),  
	                imageIcon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);   
	        Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();  
	         
	        // Everything drawn after this point, including the second drawImage, blends at 60
	        // percent opacity.
	        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));   
	        g2D.drawImage(imageIcon.getImage(), 0, 0, imageIcon.getImageObserver());   
	        // alpha is limited to the range 0 to 10, so a value of 15 is treated as 10.
	        if (alpha < 0) { alpha = 0;} 
	        else if (alpha > 10) {alpha = 10;}
	        for (int j1 = bufferedImage.getMinY(); j1 < bufferedImage.getHeight(); j1++) {   
		        for (int j2 = bufferedImage.getMinX(); j2 < bufferedImage.getWidth(); j2++) {   
			        int rgb = bufferedImage.getRGB(j2, j1);   
			        int R = (rgb & 0xff0000) >> 16;   
			        int G = (rgb & 0xff00) >> 8;   
			        int B = (rgb & 0xff);   
			        // A pixel counts as near white only when all three channels exceed 225,
			        // because 255 minus each channel must be under 30.
			        if (((255 - R) < 30) && ((255 - G) < 30) && ((255 - B) < 30)) {   
			           rgb = ((alpha + 1) << 24) | (rgb & 0x00ffffff);   
			        }   
	        	}   
	        }   
	         
	        g2D.drawImage(bufferedImage, 0, 0, imageIcon.getImageObserver());   
	        if(null != waterMark)
	        	 waterMark.drawWaterMark(g2D, bufferedImage.getWidth(), bufferedImage.getHeight());
	       
	        g2D.dispose();
	        return bufferedImage;  
    	} catch (Exception e) { 
	        e.printStackTrace(); 
        }
     
        return null;
    }

    /**
     * Returns null for empty data, bad Base64 or any render failure. A null render makes
     * ImageIO.write throw, and that exception is caught here. The output is re-encoded as PNG so
     * the canvas's alpha channel is kept.
     */
    public Image getImage(){
    	if(StringUtil.isNull(data))
    		return null;
		Image signImage = null;
		try{
			 byte[] imgByte =Base64.decode(data.trim());
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 BufferedImage img = setAlphaToImage(imgByte, 0);
			 ImageIO.write(img, "PNG", baos);
             signImage = Image.getInstance(baos.toByteArray());
			 return signImage;
		}
		catch(Exception e){
			return null;
		}
	}
    
    /**
     * Copies columns srcX to srcX + width and rows 0 to height into a new width by height image.
     * The copy uses bilinear interpolation and the source's transparency type.
     */
    private BufferedImage opacityImg(BufferedImage image, int width, int height, int srcX, int srcY) {  
        BufferedImage bmp = new BufferedImage(width, height, image.getColorModel().getTransparency());  
        Graphics2D grap = bmp.createGraphics();  
        grap.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);  
        grap.drawImage(image, 0, 0, width, height, srcX, 0, srcX + width, height, null);  
        grap.dispose();  
      
        return bmp;  
    } 
    
    public List<Image> GetImage(int sealCount){
    	List<Image> imgList = new ArrayList<Image>();
    	try
    	{
			 byte[] imgByte =Base64.decode(data);
			 BufferedImage img = setAlphaToImage(imgByte,0);
			 // Integer division drops the remainder. A 301-pixel picture with 3 seals gives
			 // 100-pixel strips starting at 0, 100 and 200, and the last column is lost. A
			 // sealCount of 0 throws, and the method returns null.
			 int imgWidth = img.getWidth()/sealCount;


			  BufferedImage bmpTmp = null;
			  Image sealImage = null;
			   for (int i = 0; i < sealCount; i++) { 
					 bmpTmp = opacityImg(img, imgWidth, img.getHeight(), (i*imgWidth), 0);

					 ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
					 ImageIO.write(bmpTmp, "png", baos1);
		             sealImage = Image.getInstance(baos1.toByteArray());
		             imgList.add(sealImage);
		        }
			 
		
			 return imgList;
    	}
    	catch(Exception ex){
			return null;
		}
    }
    
}
