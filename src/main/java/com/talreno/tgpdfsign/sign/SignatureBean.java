/*
 * Holds the result of checking one PDF signature: its field name, signing time, a modification
 * flag and a 0/1 validity verdict. The two-date setVerify derives the verdict, reading isModify
 * and signDate, so setIsModify and setSignDate must be called before it.
 */
package com.talreno.tgpdfsign.sign;

import com.valvotra.tgtext.util.DateUtil;

import java.util.Date;

//PDF中数字签名的验证结果
public class SignatureBean {
	//签名域名称
	private String signatureName;
	//签名证书是否在有效期内
	private int verify;					// 0 为无效 1为有效
	//签名时间
	private String signDate;
	
	private int isModify;
	private String timeFrom;

	public final String getTimeFrom()
	{
		return timeFrom;
	}
	
	public final void setTimeFrom(String newTimeFrom)
	{
		this.timeFrom = newTimeFrom;
	}

	public final int getIsModify()
	{
		return isModify;
	}
	
	public final void setIsModify(int newIsModify)
	{
		// The stored flag is inverted: passing 1 stores 0, and any other value stores 1.
		if (newIsModify == 1)
			this.isModify = 0;
		else
			this.isModify = 1;
	}
	
	public final String getSignatureName()
	{
		return signatureName;
	}

	public final void setSignatureName(String newSignatureName)
	{
		// Names that StringUtil treats as null are stored as the empty string.
		if(!StringUtil.isNull(newSignatureName))
		{
			this.signatureName = newSignatureName;
		}else
		{
			this.signatureName = "";
		}
	}

	public final int getVerify()
	{
		return verify;
	}

	public final void setVerify(int newVerify)
	{
		this.verify = newVerify;
	}
	
	public final void setVerify(String certSDate, String certEDate )
	{
		this.verify = 1;
		
		// A nonzero isModify forces the verdict to 0 before any dates are read.
		if (this.isModify != 0)
		{
			this.verify = 0;
			return;
		}
		
		// If either certificate date is missing, the verdict stays 1.
		if (StringUtil.isNull(certSDate)
			|| StringUtil.isNull(certEDate))
			return;
	
		try
		{
			Date sDate = DateUtil.StringParseDate(certSDate);
			Date eDate = DateUtil.StringParseDate(certEDate);
			Date sign = DateUtil.StringParseDate(this.signDate);
			// Fails when signing falls outside the certificate window, e.g. a certificate valid
			// 2020 to 2030 used for a signature made in 2019.
			if(sDate.after(sign)||eDate.before(sign)){
				this.verify = 0;
			}
			//加入有效期内验证
			if(eDate.before(new Date())){
				this.verify = 0;
			}			
		}
		catch(Exception e)
		{
			// Any exception while parsing the dates marks the signature invalid.
			this.verify = 0;
			e.printStackTrace();			
		}	
	}

	public final String getSignDate()
	{
		return signDate;
	}

	public final void setSignDate(String newSignDate)
	{
		this.signDate = newSignDate;
	}
}
