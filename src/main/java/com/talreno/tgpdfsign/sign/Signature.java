/*
 * Holds the parameters of one PDF seal signature (signer id, Base64 certificate, page spec,
 * position, seal picture, algorithm) and turns them into an iText signature appearance and
 * signature dictionary. A caller fills the object through the setters, LoadByXML, gbLoadByXML or
 * loadMergeByXML, then calls CreateSignStamper or gbCreateSignStamper with a
 * PdfSignatureAppearance and PdfStamper; those return 0 on success or a numeric error code.
 * signType picks the layout: one page, a chosen set of pages sharing one signature, or a
 * cross-page seal cut into strips along the right page edge. The appearance helpers keep changing
 * the same sap, so their call order matters, and the Base64 XML from toXMLString ends up as the
 * signature's contact.
 */
package com.talreno.tgpdfsign.sign;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.valvotra.tgtext.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.talreno.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;
import com.itextpdf.xmp.impl.Base64;
import com.talreno.tgpdfsign.seal.SESeal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Signature {
	/**
	 * One formatter per instance, shared by setSignDate, SetSignAppearance and both create
	 * methods; SimpleDateFormat keeps mutable state, so one instance should be driven by one
	 * thread at a time.
	 */
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 1 signs a single page, 2 the pages listed in posPage, 3 lays a cross-page seal; any other
	 * value makes the create methods skip the switch and only build the signature dictionary.
	 */
	private int signType;
	private String sid;
	private String certB64;
	/**
	 * Kept as text because it may be a single page number, "0" for all pages, or a comma list with
	 * ranges such as "1-3,5"; see GetPageNums.
	 */
	private String posPage;
	/**
	 * Centre of the seal in PDF user space; getSealArea centres on both coordinates, while the
	 * cross-page strips use only posY.
	 */
	private float posX;
	private float posY;
	private SESeal seal;
	private String hashB64;
	private String signDate;
	private String signResult;// 印章密文
	private String signatureAlgorithm;// 签名算法标识
	/**
	 * Written by GetQFSealNum right before SetSignAppearanceQF reads it together with
	 * qfPerSealNum.
	 */
	private int qfSealCount; //骑缝章印章数量
	private int qfPerSealNum; //每枚章家盖印的页数
	/**
	 * Only copied from the XML loaders into the isCloud element of toXMLString.
	 */
	private int isCloud =1;
	/**
	 * Zero or negative means getSealArea derives the size from the seal picture instead.
	 */
	private float sealWidth;
	private float sealHeight;
	private int isBank = 1;

	public int getIsBank() {
		return isBank;
	}

	public void setIsBank(int isBank) {
		this.isBank = isBank;
	}
	/**
	 * Only loadMergeByXML writes this; the names put into the PDF come from sap.getFieldName().
	 */
	private String fieldName;
	/**
	 * 合并签章的签名域范围
	 */
	private long mergeRange;
	/**
	 * 合并签章的时候的签名结果
	 */
	private String mergeSignResult;
	/**
	 * 合并签章的时候的原文的哈希值
	 */
	private String mergeHashB64;
	public String getMergeHashB64() {
		return mergeHashB64;
	}

	/**
	 * Defaults are single-page signing on page 1 centred at (100,100) with SHA-1/RSA, and an empty
	 * SESeal so the loaders can call into seal without a null check.
	 */
	public Signature() {
		signType = 1;
		posPage = "1";
		posX = 100;
		posY = 100;
		signatureAlgorithm = "SGD_SHA1_RSA";
		seal = new SESeal();
	}
	public float getSealWidth() {
		return sealWidth;
	}

	public void setSealWidth(float sealWidth) {
		this.sealWidth = sealWidth;
	}

	public float getSealHeight() {
		return sealHeight;
	}

	public void setSealHeight(float sealHeight) {
		this.sealHeight = sealHeight;
	}

	public String getSignDate() {
		return signDate;
	}
	public String getSignResult() {
		return signResult;
	}

	public void setSignResult(String signResult) {
		this.signResult = signResult;
	}


	/**
	 * A null date leaves any earlier value untouched; otherwise the date is stored as yyyy-MM-dd
	 * HH:mm:ss text.
	 */
	public void setSignDate(Date signDate) {
		if (null != signDate)
			this.signDate = dateTimeFormat.format(signDate);
	}

	public String getCertB64() {
		return certB64;
	}

	public void setCertB64(String certB64) {
		this.certB64 = certB64;
	}

	public String getHashB64() {
		return hashB64;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public SESeal getSeal() {
		return seal;
	}

	public void setHashB64(String hashB64) {
		this.hashB64 = hashB64;
	}

	public void setPosPage(String posPage) {
		this.posPage = posPage;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public int getSignType() {
		return signType;
	}

	public void setSignType(int signType) {
		this.signType = signType;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public int getQfSealCount() {
		return qfSealCount;
	}

	public void setQfSealCount(int qfSealCount) {
		this.qfSealCount = qfSealCount;

	}

	public int getQfPerSealNum() {
		return qfPerSealNum;
	}

	public void setQfPerSealNum(int qfPerSealNum) {
		this.qfPerSealNum = qfPerSealNum;
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}
	public long getMergeRange() {
		return mergeRange;
	}

	public String getMergeSignResult() {
		return mergeSignResult;
	}

	public void setSeal(SESeal seal) {
		this.seal = seal;
		
	}
	public void setSignDate(String signDate) {
		this.signDate = signDate;		
	}
	/**
	 * Returns 0 when posPage is not a plain integer, e.g. for "1-3" or "2,4", so 0 here can mean
	 * either the all-pages spec or a list.
	 */
	public int getPosPage() {
		int page = 0;
		try{
			page = Integer.parseInt(posPage);
		}
	    catch(Exception ex){}
		return page;
	}
	/**
	 * Reads the fields from child elements of the XML root and returns 0 on success, 1 when sid,
	 * certB64 or sealData is missing or empty, 2 when the seal loader reports a positive code, and
	 * 9 on any exception such as a non-numeric signType. Fields are assigned as they are read, so
	 * an early return leaves the earlier ones already changed.
	 */
	public int LoadByXML(String xmlInfo) {
		try {
			Document doc;
			Element root = null;
			doc = XmlUtil.parseStringToXML(xmlInfo);
			root = doc.getDocumentElement();

			String text = null;
			text = XmlUtil.getElementText(root, "signType");
			if (!StringUtil.isNull(text))
				this.signType = Integer.parseInt(text);

			// Only algType 2 switches to SM3/SM2; any other number keeps the algorithm already
			// set, SHA-1/RSA by default.
			text = XmlUtil.getElementText(root, "algType");
			if (!StringUtil.isNull(text)) {
				int algType = Integer.parseInt(text);
				if(algType==2)
					this.signatureAlgorithm = "SGD_SM3_SM2";
			}
			text = XmlUtil.getElementText(root, "sid");
			if (StringUtil.isNull(text))
				return 1;
			this.sid = text;

			text = XmlUtil.getElementText(root, "certB64");
			if (StringUtil.isNull(text))
				return 1;
			this.certB64 = text;

			text = XmlUtil.getElementText(root, "posPage");
			if (!StringUtil.isNull(text))
				this.posPage = text;

			text = XmlUtil.getElementText(root, "posX");
			if (!StringUtil.isNull(text))
				this.posX = Float.parseFloat(text);

			text = XmlUtil.getElementText(root, "isCloud");
			if (!StringUtil.isNull(text))
				this.isCloud= Integer.parseInt(text);

			text = XmlUtil.getElementText(root, "posY");
			if (!StringUtil.isNull(text))
				this.posY = Float.parseFloat(text);

			text = XmlUtil.getElementText(root, "sealData");
			if (StringUtil.isNull(text))
				return 1;
			
			// The seal must be loaded before the watermark is applied, because the watermark goes
			// onto the picture this call fills.
			if (0 < this.seal.loadByXML(text))
				return 2;
			Element wmEle = XmlUtil.getElement(root, "waterMark");
			if (null != wmEle) {
				this.seal.getSealInfo().getPicture().setWaterMark(wmEle);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 9;
		}
		return 0;
	}

	public int loadBySeSeal(String seSeal) {
		return 0;
		
	}

	/**
	 * Same steps and return codes as LoadByXML, but it also reads explicit sealWidth and
	 * sealHeight and parses the seal with gbloadByXML.
	 */
	public int gbLoadByXML(String xmlInfo) {
		try {
			Document doc;
			Element root = null;
			doc = XmlUtil.parseStringToXML(xmlInfo);
			root = doc.getDocumentElement();

			String text = null;
			text = XmlUtil.getElementText(root, "signType");
			if (!StringUtil.isNull(text))
				this.signType = Integer.parseInt(text);

			text = XmlUtil.getElementText(root, "algType");
			if (!StringUtil.isNull(text)) {
				int algType = Integer.parseInt(text);
				if(algType==2)
					this.signatureAlgorithm = "SGD_SM3_SM2";
			}
			text = XmlUtil.getElementText(root, "sid");
			if (StringUtil.isNull(text))
				return 1;
			this.sid = text;

			text = XmlUtil.getElementText(root, "certB64");
			if (StringUtil.isNull(text))
				return 1;
			this.certB64 = text;

			text = XmlUtil.getElementText(root, "posPage");
			if (!StringUtil.isNull(text))
				this.posPage = text;

			text = XmlUtil.getElementText(root, "posX");
			if (!StringUtil.isNull(text))
				this.posX = Float.parseFloat(text);

			text = XmlUtil.getElementText(root, "isCloud");
			if (!StringUtil.isNull(text))
				this.isCloud= Integer.parseInt(text);

			text = XmlUtil.getElementText(root, "posY");
			if (!StringUtil.isNull(text))
				this.posY = Float.parseFloat(text);


			// When positive these override the picture-derived size in getSealArea.
			text = XmlUtil.getElementText(root, "sealWidth");
			if (!StringUtil.isNull(text))
				this.sealWidth = Float.parseFloat(text);

			text = XmlUtil.getElementText(root, "sealHeight");
			if (!StringUtil.isNull(text))
				this.sealHeight = Float.parseFloat(text);


			text = XmlUtil.getElementText(root, "sealData");
			if (StringUtil.isNull(text))
				return 1;

			if (0 < this.seal.gbloadByXML(text))
				return 2;
			Element wmEle = XmlUtil.getElement(root, "waterMark");
			if (null != wmEle) {
				this.seal.getSealInfo().getPicture().setWaterMark(wmEle);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 9;
		}
		return 0;
	}
	/**
	 * 获取签名证书
	 * @return 签名证书
	 */
	public X509Certificate getSignCertX509() {
		// Returns null both when no certificate is set and when decoding or parsing fails, so
		// callers cannot tell the two apart.
		if (StringUtil.isNull(this.certB64)) {
			return null;
		}

		CertificateFactory cf = null;
		X509Certificate cert = null;
		try {
			// Surrounding whitespace is trimmed before Base64 decoding, and the bytes are then
			// parsed by the JDK X.509 certificate factory.
			byte[] decoded = com.valvotra.tgtext.util.Base64.decode(this.certB64.trim());
			InputStream certStream = new ByteArrayInputStream(decoded);
			cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(certStream);
		} catch (Exception e) {
			return null;
		}
		return cert;
	}
	/**
	 * 获取印章的区域
	 */
	public Rectangle getSealArea(){
		Rectangle rect = null;
		
		// Without an explicit size the seal takes 78% of the picture's dimensions, rounded up;
		// e.g. a 200 x 120 picture gives 156 x 94 (93.6 rounded up).
		float lx = sealWidth <= 0 ? (int) Math.ceil(this.seal.getSealInfo().getPicture().getWidth() * 0.78f) : sealWidth;
    	float ly = sealHeight <= 0 ?(int) Math.ceil(this.seal.getSealInfo().getPicture().getHeight() * 0.78f) : sealHeight;
    	
		// The rectangle is centred on (posX, posY): with both at 100 and a 156 x 94 seal it spans
		// 22..178 horizontally and 53..147 vertically.
		rect = new Rectangle(posX - lx/ 2, posY- ly/ 2, posX
				+ lx / 2, posY + ly / 2);
		
	    return rect;
	}
	/**
	 * 取骑缝章的区域
	 * @param reader
	 * @param pageNum
	 * @param sealNum
	 * @return
	 */
	private Rectangle GetSealArea(PdfReader reader, int pageNum, int sealNum){
		
		// Builds one vertical strip of a cross-page seal. The picture width at 78% is split into
		// sealNum strips by integer division, e.g. width 200 gives 156 and 156/4 = 39 units per
		// page. The height is the scaled picture height plus 82 units, centred on posY, and the
		// strip is pinned to the right edge of the page's crop box, widened by one unit when it is
		// 5 or narrower.
		Rectangle rect = null;
		//计算盖章范围
		int offset = 82;//签章下方预留的坐标
		//印章宽度  根据需要盖章的页数适配
		float sealWidth = (int)Math.ceil(this.seal.getSealInfo().getPicture().getWidth() *0.78f)/sealNum;
		//印章高度
		float sealHeight =  (int) Math.ceil(this.seal.getSealInfo().getPicture().getHeight() * 0.78f) + offset ;  
		
		Rectangle pageRect = reader.getCropBox(pageNum);
		
		// With the crop box right edge at 595 and a 39-unit strip, the rectangle spans x 556..595.
		rect = new Rectangle(pageRect.getRight() - (sealWidth > 5 ? sealWidth : (sealWidth+1)),
				posY- sealHeight / 2,  pageRect.getRight(),
				posY + sealHeight / 2 );
		
		return rect;
	}
	
	private int GetPosPage(){
		int page = 0;
		try{
			page = Integer.parseInt(this.posPage);
		}
	    catch(Exception ex){}
		return page;
	}
	/**
	 * Takes the text after the first "CN=" in the subject DN up to the next comma; e.g. "CN=Test,
	 * O=Example" yields "Test". The DN must contain CN=, since indexOf returns -1 otherwise and
	 * substring then throws.
	 */
	public String getCertCN(X509Certificate cert) {
		String dn = cert.getSubjectDN().toString();

		String strCN = null;
		dn = dn.substring(dn.indexOf("CN="));
		if (dn.indexOf(",") > 0)
			strCN = dn.substring(dn.indexOf("CN=") + 3, dn.indexOf(","));
		else
			strCN = dn.substring(dn.indexOf("CN=") + 3);
		return strCN;
	}
	/**
	 * Same extraction, applied to the issuer DN.
	 */
	public String getCertIssuerCN(X509Certificate cert) {
		String dn = cert.getIssuerDN().toString();

		String strCN = null;
		dn = dn.substring(dn.indexOf("CN="));
		if (dn.indexOf(",") > 0)
			strCN = dn.substring(dn.indexOf("CN=") + 3, dn.indexOf(","));
		else
			strCN = dn.substring(dn.indexOf("CN=") + 3);
		return strCN;
	}
	/**
	 * Serialises the signing record that SetSignAppearance Base64-encodes into the signature
	 * contact. Values are appended as they are, so a null field appears as the text null; certSN
	 * is the certificate serial in lowercase hex, or empty when certB64 does not parse.
	 */
	public String toXMLString() {
		X509Certificate cert = getSignCertX509();
		StringBuffer sb = new StringBuffer();
		sb.append("<Signature>");
		sb.append("<isCloud>").append(this.isCloud).append("</isCloud>");
		sb.append("<sid>").append(this.sid).append("</sid>");
		sb.append("<seal>").append(this.seal.getData()).append("</seal>");
		sb.append("<signDate>").append(this.signDate).append("</signDate>");
		sb.append("<hash>").append(this.hashB64).append("</hash>");
		sb.append("<certSN>").append(cert != null ? cert.getSerialNumber().toString(16) : "").append("</certSN>");
		sb.append("<signatureAlgorithm>").append(this.signatureAlgorithm).append("</signatureAlgorithm>");
		sb.append("<signResult>").append(this.signResult).append("</signResult>");
		sb.append("</Signature>");
		return sb.toString();

	}
	/**
	 * Expands posPage into 1-based page numbers in the order written. "0" yields every page from 1
	 * to total. Otherwise each comma item is either one number or "a-b", of which only the first
	 * and last parts of a dash list are used; duplicates and pages above total are dropped, and
	 * null is returned when nothing remains. E.g. "1-3,2,9" with 5 pages gives [1,2,3], and a
	 * reversed range such as "3-1" contributes nothing.
	 */
	private Integer[] GetPageNums(int totalPageNum)
	{
		Integer[] pageNums = null;
		
		if("0".equals(posPage))//全部页面
		{
			pageNums = new Integer[totalPageNum];
			for(int i=0; i<totalPageNum; i++)
			{
				pageNums[i]=i+1;
			}
			return pageNums;
		}
		List<Integer> pnList = new ArrayList<Integer>();
		String[] pnArray = posPage.split(",");
		for(int k = 0; k<pnArray.length;k++)
		{
			String[] tmpPages = pnArray[k].split("-");
			// Non-numeric parts throw NumberFormatException, which propagates out of the create
			// methods.
			int startPage = Integer.parseInt(tmpPages[0]);
			int endPage = Integer.parseInt(tmpPages[tmpPages.length-1]);
			for(int j=startPage; j<=endPage; j++)
			{
				if(!pnList.contains(j)&& j<=totalPageNum)
					pnList.add(j);	
			}
		}
		pageNums = pnList.isEmpty() ? null : pnList.toArray(new Integer [pnList.size()]);
		
		return pageNums;
	}
	/**
	 * 设置签名外观
	 * @param sap PdfSignatureAppearance pageStart int cert X509Certificate  area Rectangle sealImage Image
	 */
	private void SetSignAppearance(PdfSignatureAppearance sap, int pageStart,X509Certificate cert,Rectangle area, Image sealImage)
	{
		
		// The graphic is anchored at the area's lower-left corner, and the reason field carries
		// the sid.
		sap.setSignatureGraphic(sealImage);
		sap.getSignatureGraphic().setAbsolutePosition(area.getLeft(), area.getBottom());
		sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
		sap.setCertificate(cert);
		sap.setReason(this.sid);

		// The date must be filled before toXMLString runs below so the encoded XML carries a
		// signDate; the create methods later overwrite the field with sap's date, but the encoded
		// contact keeps the value it had here.
		if (StringUtil.isNull(this.signDate)) {
			signDate = dateTimeFormat.format(sap.getSignDate().getTime());
		}
		// The whole signing record travels Base64-encoded in the signature's contact entry, which
		// the create methods copy into the signature dictionary.
		sap.setContact(Base64.encode(toXMLString()));
		
		// Acrobat 6 layering with an empty layer-2 text leaves only the seal graphic visible.
		sap.setAcro6Layers(true);
		sap.setLayer2Text("");

	}
	/**
	 * 设置签名域
	 * @param writer  PdfWriter
	 * @param refSig PdfIndirectReference
	 * @param sap PdfSignatureAppearance
	 * @param area Rectangle
	 * @param currentPageNum int
	 * @return PdfFormField
	 */
	
	private PdfFormField SetSignatureField(PdfWriter writer, PdfIndirectReference refSig, PdfSignatureAppearance sap, Rectangle area, int currentPageNum)
	{
		// Builds an extra widget for one more page; every such field gets refSig as its value, so
		// all widgets from one call share the same indirect object.
		PdfFormField field = PdfFormField.createSignature(writer);
		// Print and locked flags keep the seal printed and its annotation fixed in viewers.
		field.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);
		// Names are made unique per page as "<field>_QF_<page>"; two widgets for the same page
		// would get the same name.
		field.setFieldName(sap.getFieldName()+ "_QF_" + currentPageNum);
		field.put(PdfName.V, refSig);
		field.setPage(currentPageNum);
		
		// An invisible signature gets a zero-size widget so the field exists without drawing
		// anything.
		if (!sap.isInvisible()) {
			field.setWidget(area, null);
		} else {
			field.setWidget(new Rectangle(0, 0), null);
		}
		try
		{
			
			// Failures while building the appearance are printed, and the field is still returned
			// without a normal appearance.
			field.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, GetReAppearance(sap, writer));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return field;
		
	}
	/**
	 * 生成签名域外观：当前印章图片缩放到签名区域大小
	 * @param sap PdfSignatureAppearance
	 * @param writer PdfWriter
	 * @return PdfTemplate
	 */
	private PdfTemplate GetReAppearance(PdfSignatureAppearance sap, PdfWriter writer) throws DocumentException
	{
		// A fresh template each time, so the appearance iText builds at preClose for the main
		// field is left alone and every widget keeps the graphic set for its own page.
		Rectangle rect = sap.getRect();
		PdfTemplate t = PdfTemplate.createTemplate(writer, rect.getWidth(), rect.getHeight());
		// The matrix stretches the current graphic to the full width and height of sap's
		// rectangle, so in the cross-page loop each strip fills the area set by the last
		// setVisibleSignature.
		t.addImage(sap.getSignatureGraphic(), rect.getWidth(), 0, 0, rect.getHeight(), 0, 0);
		return t;
	}
	
	
	/**
	 * Adds one widget per entry of pageNums, all with the same area and all referencing one
	 * freshly reserved indirect reference; the first page also gets such a widget alongside the
	 * main field placed by setVisibleSignature.
	 */
	private void SetSignAppearanceMulti(PdfSignatureAppearance sap, PdfStamper stp, Integer[] pageNums, Rectangle area)
	{
		
		PdfWriter writer = stp.getWriter();
		PdfIndirectReference refSig = writer.getPdfIndirectReference();
		for(int m=0; m<pageNums.length; m++)
		{
			int currentPageNum = pageNums[m];
			
			PdfFormField field = SetSignatureField(writer, refSig, sap, area, currentPageNum);
			stp.addAnnotation(field, currentPageNum);
		}
	}
	/**
	 * Splits pageCount pages among seals of at most 31 pages each and spreads the remainder. E.g.
	 * 20 pages give 1 seal of 20, and 62 pages give 2 seals of 31. For 70 pages, 70/31 = 2 with 8
	 * left, so there are 3 seals, iTemp = (31-8)/3 = 7 and 24 pages per seal; the last seal takes
	 * the rest, 70 - 2*24 = 22.
	 */
	private void GetQFSealNum(int pageCount){
		int perSealNum = 31;//默认每枚签章盖印31页
		// The integer division happens before widening to double, so sealCount holds a whole
		// number.
		double sealCount = pageCount/perSealNum;
		int realSealCount = 0;
		int realPerSealNum = 0;
		if(sealCount<1){//不足一枚印章
			realSealCount = 1;
			realPerSealNum = pageCount;
		}else{//两枚印章或以上
			int pageLeft = pageCount%perSealNum;
			realSealCount = (int)sealCount;
			if(pageLeft>0){//除不尽
				realSealCount = realSealCount +1;
				int iTemp = (perSealNum - pageLeft)/realSealCount;
				double dTemp = (perSealNum - pageLeft)/realSealCount;
				if(dTemp - iTemp >= 0.5)
					iTemp =iTemp + 1;
				realPerSealNum = perSealNum - iTemp;								
			}else{
				realPerSealNum = perSealNum;
			}
		}
		this.qfSealCount = realSealCount;
		this.qfPerSealNum = realPerSealNum;
	}
	
	/**
	 * 骑缝章签名标记
	 * @param sap PdfSignatureAppearance
	 * @param stp PdfStamper
	 * @param pageNums Integer[]
	 * @param sealImages List&lt;Image&gt;
	 * @return int
	 */
	private int SetSignAppearanceQF(PdfSignatureAppearance sap, PdfStamper stp, Integer[] pageNums, List<Image> sealImages)
	{
		// Walks pageNums in order and, for each page, points sap at that page's strip, sets the
		// j-th image of the list and adds a widget. pageIndex starts at 1 because pageNums[0]
		// carries the main field, so the first seal adds k-1 widgets and covers k pages together
		// with it.
		PdfReader reader = stp.getReader();
		PdfWriter writer = stp.getWriter();
		PdfIndirectReference refSig = writer.getPdfIndirectReference();
		
		int pageIndex = 1;
		int curPageN;
		int pageCount = pageNums.length;
		Rectangle area = null;
		for(int i=1;i<=qfSealCount;i++)
		{					
			int j=0;
			int k = qfPerSealNum;

			if(i==1)
				j=1;//第一章只需要在第二页盖印
			// E.g. with 70 pages at 24 per seal, the third seal gets 70 - 24*2 = 22 pages and a
			// 22-image list; with a single seal this branch also applies, and k becomes the whole
			// page count.
			if(i==qfSealCount)
			{
				//最后一个印章
				int lastPerSealNum = pageCount - qfPerSealNum*(i-1);
				//换取图片
				sealImages = seal.getSealInfo().getPicture().GetImage(lastPerSealNum);
				k= lastPerSealNum;
			}
								
			for(;j<k; j++)
			{
					//获取pageNums的页码
					curPageN = pageNums[pageIndex++];
					//盖章的区域 原有章的盖印的骑缝章个数=总页数/每个印章盖印的页数
					area = GetSealArea(reader,curPageN,k);
					
					// setVisibleSignature changes sap's rectangle, which GetReAppearance reads, so
					// it must run before the field is built; it also leaves sap pointing at the
					// last page, which the callers restore afterwards.
					sap.setVisibleSignature(area, curPageN, null);	
					sap.setSignatureGraphic(sealImages.get(j));
					sap.getSignatureGraphic().setAbsolutePosition(area.getLeft(), area.getBottom());

					PdfFormField field = SetSignatureField(writer, refSig, sap, area, curPageN);
					stp.addAnnotation(field, curPageN);
			}
		}
		return 0;
	}
	/**
	 * Configures sap for the signType, then installs the signature dictionary. Returns 0, or 1023
	 * when the seal image or list is missing, 1024 when the page spec gives no usable page, and
	 * 1022 when no area is built; a non-numeric posPage throws instead of returning a code.
	 */
	public int CreateSignStamper(PdfSignatureAppearance sap, PdfStamper stp) {
		X509Certificate cert = null;
		Image sealImage = null;
		List<Image> sealImageList = null;
		Rectangle area = null;
		int pageStart;
		Integer[] pageNums = null;

		switch (this.signType)
		{
		case 1:         //本页签名
			sealImage = seal.getSealInfo().getPicture().getImage();
            if (null == sealImage) return 1023;
            // Case 1 needs posPage to be a single number: "0" returns 1024, and a list or range
            // throws.
            pageStart = Integer.parseInt(this.posPage);
            if (pageStart <= 0) return 1024;
            area = getSealArea();
            if (null == area) return 1022;                    
            sap.setVisibleSignature(area, pageStart, sap.getFieldName());
            SetSignAppearance(sap, pageStart, cert, area, sealImage);
			break;
		case 2:         //选择页签名
			sealImage = seal.getSealInfo().getPicture().getImage();
            if (null == sealImage) return 1023;
            pageNums = GetPageNums(stp.getReader().getNumberOfPages());            
            if (null == pageNums) return 1024;
            pageStart = pageNums[0];
            area = getSealArea();
            if (null == area) return 1022;
            // The main field sits on the first listed page; SetSignAppearanceMulti then adds
            // widgets for every listed page.
            sap.setVisibleSignature(area, pageStart, sap.getFieldName());
            SetSignAppearance(sap, pageStart, cert, area, sealImage);
            SetSignAppearanceMulti(sap,stp,pageNums, area);
			break;
		case 3:        //骑缝章
			pageNums = GetPageNums(stp.getReader().getNumberOfPages()); 
			 if (null == pageNums) return 1024;
			 //计算出单个印章盖的章和章的数量
			 
			 GetQFSealNum(pageNums.length);
			 if(this.qfSealCount>0 && this.qfPerSealNum>0)
			 {
				 sealImageList = seal.getSealInfo().getPicture().GetImage(this.qfPerSealNum);
	             if (null == sealImageList) return 1023;
	             pageStart = pageNums[0];     //首页
	             area = GetSealArea(stp.getReader(), pageStart, this.qfPerSealNum);
	             if (null == area) return 1022;
	             // SetSignAppearance runs before the strip loop so the contact XML exists; the
	             // loop then moves sap through the other pages, so the three steps below reset the
	             // main field to the first page and its first strip image.
	             SetSignAppearance(sap, pageStart, cert, area, sealImageList.get(0));
	             SetSignAppearanceQF(sap,stp,pageNums, sealImageList);
	             
	             sap.setVisibleSignature(area, pageStart, sap.getFieldName());	             
	             sap.setSignatureGraphic(sealImageList.get(0));
	             sap.getSignatureGraphic().setAbsolutePosition(area.getLeft(),area.getBottom());

			 }else
			 {
				 return 1024;
			 }
			 
			break;
		}
		// SHA-1/RSA uses the ADBE_PKCS7_SHA1 subfilter name; any other algorithm, such as SM3/SM2,
		// gets ADBE_PKCS7_DETACHED.
		PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKMS, PdfName.ADBE_PKCS7_SHA1);
		if(this.signatureAlgorithm.compareTo("SGD_SHA1_RSA")!=0)
		{
			dic = new PdfSignature(PdfName.ADOBE_PPKMS, PdfName.ADBE_PKCS7_DETACHED);
		}
		
		// signDate is overwritten here with sap's sign date, whatever was loaded or set earlier.
		signDate = dateTimeFormat.format(sap.getSignDate().getTime());
		dic.setDate(new PdfDate(sap.getSignDate()));
		
		// The signer name comes from the seal's property name, not from the certificate's CN.
		String strCN = seal.getSealInfo().getProperty().getName();
				
		dic.setName(strCN);
		// Reason, location and contact are copied from sap only when present; the contact is the
		// Base64 XML set by SetSignAppearance.
		if (sap.getReason() != null)
			dic.setReason(sap.getReason());
		if (sap.getLocation() != null)
			dic.setLocation(sap.getLocation());
		if (sap.getContact() != null)
			dic.setContact(sap.getContact());
		sap.setCryptoDictionary(dic);
		
		return 0;
	}

	/**
	 * 用新的算法，并检查印章是否超出页面
	 * @param sap
	 * @param stp
	 * @return
	 */
	public int gbCreateSignStamper(PdfSignatureAppearance sap, PdfStamper stp) {
		// Same flow and codes as CreateSignStamper, plus 1025 when the seal rectangle leaves the
		// page size from getPageSize, and a single subfilter name, TG_SEAL_DETACHED, whatever the
		// algorithm.
		X509Certificate cert = null;
		Image sealImage = null;
		List<Image> sealImageList = null;
		Rectangle area = null;
		int pageStart;
		Integer[] pageNums = null;

		switch (this.signType)
		{
		case 1:         //本页签名
			sealImage = seal.getSealInfo().getPicture().getImage();
            if (null == sealImage) return 1023;
            pageStart = Integer.parseInt(this.posPage);
            if (pageStart <= 0) return 1024;
            area = getSealArea();
            if (null == area) return 1022;
            //印章超出页面则返回错误
			if (stp.getReader().getPageSize(pageStart).getRight() < area.getRight() || stp.getReader().getPageSize(pageStart).getLeft() > area.getLeft())
				return 1025;

			// Edges touching the page boundary pass; only a rectangle reaching past it fails, e.g.
			// a right edge of 600 on a page 595 wide.
			if (stp.getReader().getPageSize(pageStart).getTop() < area.getTop() || stp.getReader().getPageSize(pageStart).getBottom() > area.getBottom())
				return 1025;
            sap.setVisibleSignature(area, pageStart, sap.getFieldName());
            SetSignAppearance(sap, pageStart, cert, area, sealImage);
			break;
		case 2:         //选择页签名
			sealImage = seal.getSealInfo().getPicture().getImage();
            if (null == sealImage) return 1023;
            pageNums = GetPageNums(stp.getReader().getNumberOfPages());
            if (null == pageNums) return 1024;
            pageStart = pageNums[0];
            area = getSealArea();
            if (null == area) return 1022;

			if (stp.getReader().getPageSize(pageStart).getRight() < area.getRight() || stp.getReader().getPageSize(pageStart).getLeft() > area.getLeft())
				return 1025;

			if (stp.getReader().getPageSize(pageStart).getTop() < area.getTop() || stp.getReader().getPageSize(pageStart).getBottom() > area.getBottom())
				return 1025;

            sap.setVisibleSignature(area, pageStart, sap.getFieldName());
            SetSignAppearance(sap, pageStart, cert, area, sealImage);
            SetSignAppearanceMulti(sap,stp,pageNums, area);
			break;
		case 3:        //骑缝章
			pageNums = GetPageNums(stp.getReader().getNumberOfPages());
			if (null == pageNums) return 1024;
			//计算出单个印章盖的章和章的数量

			GetQFSealNum(pageNums.length);
			if(this.qfSealCount>0 && this.qfPerSealNum>0)
			{
				sealImageList = seal.getSealInfo().getPicture().GetImage(this.qfPerSealNum);
				if (null == sealImageList) return 1023;
				pageStart = pageNums[0];     //首页
				area = GetSealArea(stp.getReader(), pageStart, this.qfPerSealNum);
				if (null == area) return 1022;
				//印章超出页面则返回错误
				if (stp.getReader().getPageSize(pageStart).getRight() < area.getRight() || stp.getReader().getPageSize(pageStart).getLeft() > area.getLeft())
					return 1025;
				// The strip's right edge equals the crop box's right edge, so the horizontal test
				// passes whenever the crop box lies within the page size.
				if (stp.getReader().getPageSize(pageStart).getTop() < area.getTop() || stp.getReader().getPageSize(pageStart).getBottom() > area.getBottom())
					return 1025;
				SetSignAppearance(sap, pageStart, cert, area, sealImageList.get(0));
				SetSignAppearanceQF(sap,stp,pageNums, sealImageList);

				sap.setVisibleSignature(area, pageStart, sap.getFieldName());
				sap.setSignatureGraphic(sealImageList.get(0));
				sap.getSignatureGraphic().setAbsolutePosition(area.getLeft(),area.getBottom());

			}else
			{
				return 1024;
			}

			break;
		}
		// Unlike CreateSignStamper, signatureAlgorithm plays no part in choosing the subfilter
		// here.
		PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKMS, PdfName.TG_SEAL_DETACHED);
		signDate = dateTimeFormat.format(sap.getSignDate().getTime());
		dic.setDate(new PdfDate(sap.getSignDate()));

		String strCN = seal.getSealInfo().getProperty().getName();
		dic.setName(strCN);
		if (sap.getReason() != null)
			dic.setReason(sap.getReason());
		if (sap.getLocation() != null)
			dic.setLocation(sap.getLocation());
		if (sap.getContact() != null)
			dic.setContact(sap.getContact());
		sap.setCryptoDictionary(dic);
		return 0;
	}

	/**
	 * Reads one merged-signature element: certificate, rectangle, page, field name, date, sid,
	 * range, seal image and earlier signature content, each only when present. Returns 0, or 9 on
	 * any exception, which is not printed.
	 */
	public int loadMergeByXML(Element merge) {
		try {
			String text = null;
			
			text = XmlUtil.getElementText(merge, "signCert");
			if (!StringUtil.isNull(text))
				this.certB64 = text;
			
			Element ele = XmlUtil.getElement(merge, "rect");
			// x and y go through Integer.parseInt, so a decimal value such as "10.5" throws and
			// yields 9, while width and height accept decimals.
			text = XmlUtil.getElementText(ele, "x");
			if (!StringUtil.isNull(text))
				this.posX = Integer.parseInt(text);
			
			text = XmlUtil.getElementText(ele, "y");
			if (!StringUtil.isNull(text))
				this.posY = Integer.parseInt(text);
			
			// Width and height are written onto the picture, so getSealArea sizes the area at 78%
			// of them unless sealWidth or sealHeight is positive.
			text = XmlUtil.getElementText(ele, "width");
			if (!StringUtil.isNull(text))
				this.seal.getSealInfo().getPicture().setWidth(Float.parseFloat(text));			
			text = XmlUtil.getElementText(ele, "height");
			if (!StringUtil.isNull(text))
				this.seal.getSealInfo().getPicture().setHeight(Float.parseFloat(text));
				
			text = XmlUtil.getElementText(merge, "pageNo");
			if (!StringUtil.isNull(text))
				this.posPage = text;
			
			text = XmlUtil.getElementText(merge, "fieldName");
			if (!StringUtil.isNull(text))
				this.fieldName = text;	
			
			text = XmlUtil.getElementText(merge, "dateTime");
			if (!StringUtil.isNull(text))
				this.signDate = text;	
			
			text = XmlUtil.getElementText(merge, "signId");
			if (!StringUtil.isNull(text))
				this.sid = text;				

			// The field is a long but is parsed as an int, so values beyond the int range throw
			// and return 9.
			text = XmlUtil.getElementText(merge, "mergeRange");
			if (!StringUtil.isNull(text))
				this.mergeRange = Integer.parseInt(text);
			

			text = XmlUtil.getElementText(merge, "imageContent");
			if (!StringUtil.isNull(text))
				this.seal.getSealInfo().getPicture().setData(text);
			
			text = XmlUtil.getElementText(merge, "signContent");
			if (!StringUtil.isNull(text))
				this.mergeSignResult = text;
			// Merged signatures always end up as single-page SHA-1/RSA, whatever earlier calls
			// set.
			this.signType = 1;
			this.signatureAlgorithm ="SGD_SHA1_RSA";
		} catch (Exception ex) {
			return 9;
		}
		return 0;
	}
}
