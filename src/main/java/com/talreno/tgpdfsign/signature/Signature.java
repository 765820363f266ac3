/*
 * Data holder for one seal-signing request: type, identifiers, page and position, certificate and
 * seal data, algorithm, watermark and seal size. LoadByXML fills only sid, certId and sealData
 * from an XML element. ToSignXMLString writes a different set of fields, including an algType
 * derived from the algorithm, and leaves out certId, sealId, signDate, signResult, hashB64 and
 * addSignTime. Defaults are signType 1 in the no-argument constructor and isCloud 1.
 */
package com.talreno.tgpdfsign.signature;

import com.talreno.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;
import com.talreno.tgpdfsign.config.SystemConfig;
import com.talreno.tgpdfsign.sign.WaterMark;

import org.w3c.dom.Element;

/**
 * 签名
 */
public class Signature{

    /**
     *  签章类型
     */
    private int signType;
    /**
     * 印章Id
     */
    private String sid;
    /**
     * 印章编号
     */
    private String sealId;
    /**
     * 证书Id
     */
    private String certId;
    /**
     * 盖章页码
     */
    private String posPage;
    /**
     * 签章位置 X坐标
     */
    private float posX;
    /**
     * 签章位置 Y坐标
     */
    private float posY;
    /**
     * 数字证书base64串
     */
    private String certB64;
    /**
     * 可选的签名算法
     */
    private SystemConfig.SignatureAlgorithm signatureAlgorithm;
    /**
     * 印章数据BASE64编码
     */
    private String sealData;
    
	/**
	 * 印章签名日期
	 */
	private String signDate;
	/**
	 * 签名结果
	 */
	private String signResult;
	/**
	 * 待签名哈希
	 */
	private String hashB64;
    
    /**
     * May be null; ToSignXMLString then decides algType from SystemConfig.SYSTEM_SIGN_ALGORITHM
     * alone.
     */
    public SystemConfig.SignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(SystemConfig.SignatureAlgorithm signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * 云签名标识
     */
    private int isCloud = 1;
    
    /**
     * 签章印章水印
     */
    private WaterMark waterMark;

    /**
     * 印章宽
     */
    private float sealWidth;
    /**
     * 印章高
     */
    private float sealHeight;

    /**
     * Zero, the default, means the sealWidth element is left out of the XML.
     */
    public float getSealWidth() {
        return sealWidth;
    }

    /**
     * 设置印章宽
     *
     * @param sealWidth
     */
    public void setSealWidth(float sealWidth) {
        // Values of 0 or below leave sealWidth out of ToSignXMLString.
        this.sealWidth = sealWidth;
    }

    public float getSealHeight() {
        return sealHeight;
    }

    /**
     * 设置印章高
     *
     * @param sealHeight
     */
    public void setSealHeight(float sealHeight) {
        // Values of 0 or below leave sealHeight out of ToSignXMLString.
        this.sealHeight = sealHeight;
    }

    /**
     * 签章业务印章水印
     */

    public final void setWaterMark(WaterMark newWaterMark) {
        // The reference is kept and read when ToSignXMLString runs, so changes to the WaterMark
        // after this call still show in the XML.
        this.waterMark = newWaterMark;
    }

    public int getIsCloud() {
        return isCloud;
    }

    /**
     * Written as given into the isCloud element; the field starts at 1.
     */
    public void setIsCloud(int isCloud) {
        this.isCloud = isCloud;
    }
    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getPosPage() {
        return posPage;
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

public String getCertB64() {
	return certB64;
}

public void setCertB64(String certB64) {
	this.certB64 = certB64;
}

public String getSealData() {
	return sealData;
}

public void setSealData(String sealData) {
	this.sealData = sealData;
}

public String getSignDate() {
	return signDate;
}

public void setSignDate(String signDate) {
	this.signDate = signDate;
}

public String getSignResult() {
	return signResult;
}

public void setSignResult(String signResult) {
	this.signResult = signResult;
}

public String getHashB64() {
	return hashB64;
}

public void setHashB64(String hashB64) {
	this.hashB64 = hashB64;
}
/**
 * Only signType is set; String fields stay null and will print as "null" in ToSignXMLString.
 */
public Signature(){
	this.signType=1;
}

public boolean isAddSignTime() {
    // addSignTime is carried only through these accessors; ToSignXMLString does not write it.
    return addSignTime;
}

public void setAddSignTime(boolean addSignTime) {
    this.addSignTime = addSignTime;
}

public void setPosPage(String posPage) {
    this.posPage = posPage;
}
    /**
     * 是否添加时间戳
     */
    private boolean addSignTime;

    /**
	 * 构造函数一
	 * @param signType   签章类型
	 * @param posPage  签章页码
	 * @param posX   X坐标
	 * @param posY   Y坐标
	 */
	public Signature(int signType, String posPage,float posX,float posY){
		// sealHeight and sealWidth stay 0 here, so the XML omits them.
		this.signType=signType;
		this.posPage=posPage;
		this.posX=posX;
		this.posY=posY;
	}

    /**
     * 构造函数一
     *
     * @param signType   签章类型
     * @param posPage    签章页码
     * @param posX       X坐标
     * @param posY       Y坐标
     * @param sealHeight 印章高
     * @param sealWidth  印章宽
     */
    public Signature(int signType, String posPage, float posX, float posY, float sealHeight, float sealWidth) {
        this.signType = signType;
        this.posPage = posPage;
        this.posX = posX;
        this.posY = posY;
        this.sealHeight = sealHeight;
        this.sealWidth = sealWidth;
    }

	/**
	 * 构造函数二
	 * @param signType   签章类型
	 * @param posPage  签章页码
	 * @param posX   X坐标
	 * @param posY   Y坐标
	 * @param signatureAlgorithm 签名算法
	 */
	public Signature(int signType, String posPage,float posX,float posY, SystemConfig.SignatureAlgorithm signatureAlgorithm){
		this.signType=signType;
		this.posPage=posPage;
		this.posX=posX;
		this.posY=posY;
		// Setting SGD_SM3_SM2 here makes algType 2 even when the system default is another
		// algorithm.
		this.signatureAlgorithm = signatureAlgorithm;
	}

    /**
     * 构造函数二
     *
     * @param signType           签章类型
     * @param posPage            签章页码
     * @param posX               X坐标
     * @param posY               Y坐标
     * @param signatureAlgorithm 签名算法
     * @param sealHeight         印章高
     * @param sealWidth          印章宽
     */
    public Signature(int signType, String posPage, float posX, float posY,
            SystemConfig.SignatureAlgorithm signatureAlgorithm, float sealHeight, float sealWidth) {
        this.signType = signType;
        this.posPage = posPage;
        this.posX = posX;
        this.posY = posY;
        this.signatureAlgorithm = signatureAlgorithm;
        this.sealHeight = sealHeight;
        this.sealWidth = sealWidth;
    }

	

	

	/**
	 * 加载签名信息
	 * @param parent
	 * @return 0:成功，2:缺少certId，3:缺少data，9:解析异常
	 */
	public int LoadByXML(Element parent)
	{
		 // Order matters: sid is optional, and a blank value keeps the old one. certId is required
		 // (2), then data (3), which is stored as sealData. An early return keeps the fields
		 // already set, so missing data still leaves sid and certId assigned. Any exception
		 // returns 9.
		 String str = null;
		 try{
		  str = XmlUtil.getElementText(parent,"sid");
		  if(!StringUtil.isNull(str)){
			  this.sid = str;
		  }
		  str = XmlUtil.getElementText(parent,"certId");
		  if(StringUtil.isNull(str)){ 
			  return 2;	  
		  }else{
			  this.certId = str;
		  }
		  str = XmlUtil.getElementText(parent,"data");
		  if(StringUtil.isNull(str)){ 
			  return 3;	  
		  }else{
			  this.sealData = str;
		  }
			return 0; 
		 }catch(Exception ex){
			 return 9;
		 }   
	}
	
	

	/**
	 * 生成签名XML信息
	 * @return
	 */
	public String ToSignXMLString(){
		// Values are appended as they stand; a null String appears as the text null, and floats
		// use Float.toString, so 100 becomes 100.0.
		StringBuilder sb = new StringBuilder();
		sb.append("<Signature>");
		sb.append("<signType>").append(this.signType).append("</signType>");
		//设置云签名参数
        if (SystemConfig.SYSTEM_SIGN_ALGORITHM == SystemConfig.SignatureAlgorithm.SGD_SM3_SM2
                || signatureAlgorithm == SystemConfig.SignatureAlgorithm.SGD_SM3_SM2) {
            // algType is 2 when either the system-wide algorithm or this request's algorithm is
            // SGD_SM3_SM2.
            sb.append("<algType>").append(2).append("</algType>");
        } else {
            // algType is 1 otherwise, including when signatureAlgorithm is null and the system
            // default is not SGD_SM3_SM2.
            sb.append("<algType>").append(1).append("</algType>");
        }
        sb.append("<sid>").append(this.sid).append("</sid>");
        sb.append("<posPage>").append(this.posPage).append("</posPage>");
        sb.append("<posX>").append(this.posX).append("</posX>");
        sb.append("<posY>").append(this.posY).append("</posY>");
        sb.append("<certB64>").append(this.certB64).append("</certB64>");
        sb.append("<sealData>").append(this.sealData).append("</sealData>");
        sb.append("<isCloud>").append(this.isCloud).append("</isCloud>");
        //设置印章业务水印
        if (null != this.waterMark) {
            // The watermark block is written only when one is set; the raw RGB ints are written
            // without range checks.
            sb.append("<waterMark>");
            sb.append("<text>").append(this.waterMark.getText()).append("</text>");
            sb.append("<red>").append(this.waterMark.getRed()).append("</red>");
            sb.append("<green>").append(this.waterMark.getGreen()).append("</green>");
            sb.append("<blue>").append(this.waterMark.getBlue()).append("</blue>");
            sb.append("</waterMark>");
        }
        // Sizes of 0 or below are omitted, so constructors without sizes produce no size elements.
        if (this.sealHeight > 0) {
            sb.append("<sealHeight>").append(sealHeight).append("</sealHeight>");
        }
        if (sealWidth > 0) {
            sb.append("<sealWidth>").append(sealWidth).append("</sealWidth>");
        }
        sb.append("</Signature>");
        return sb.toString();
    }

}
