/*
 * Holds the two signature algorithm choices and a public, non-final static default set to SHA1
 * with RSA.
 */
package com.talreno.tgpdfsign.config;

/**
 * 系统配置
 */
public class SystemConfig {

	/**
	 * 签名算法
	 */
	public enum SignatureAlgorithm {
		SGD_SHA1_RSA, SGD_SM3_SM2
	}

	/**
	 * 系统默认签名算法
	 */
	public static SignatureAlgorithm SYSTEM_SIGN_ALGORITHM = SignatureAlgorithm.SGD_SHA1_RSA;
}
