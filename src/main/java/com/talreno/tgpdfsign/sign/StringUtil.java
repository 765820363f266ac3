/*
 * Static helpers for blank checks, string comparison and whitespace removal; the private
 * constructor keeps the class from being instantiated.
 */
package com.talreno.tgpdfsign.sign;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public final class StringUtil {
	
	private StringUtil(){
		
	}
	
	/**
	 * True for null, whitespace-only text, or text equal to "null" in any case. The "null" test is
	 * not trimmed, so " null " counts as non-null.
	 */
	public static boolean isNull(String str) {
		boolean result = ((null == str) || (str.trim().length() <= 0));
		if (!result) {
			result = isEqualIgnoreCase(str, "null");
		}
		return result;
	}

	/**
	 * Two nulls compare as not equal; both sides are lowercased with the default locale.
	 */
	public static boolean isEqualIgnoreCase(String str1, String str2) {
		boolean result = false;
		if ((null == str1) || (null == str2)) {
			return result;
		}
		if (str1.toLowerCase().equals(str2.toLowerCase())) {
			result = true;
		}
		return result;
	}
	
	public static boolean isEqual(String str1, String str2) {
		boolean result = false;
		if ((null == str1) || (null == str2)) {
			return result;
		}
		if (str1.equals(str2)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * @功能: 剔除空格
	 * @param str
	 * @return String
	 */
	public static String clearBlank(String str){
		// Blank input returns null. \s* also matches empty spans, but replacing those changes
		// nothing, so only whitespace runs are removed: "a b\n" becomes "ab".
		String result = null;
		if(isNull(str)){
			return result;
		}
		Pattern pattern = Pattern
				.compile("\\s*|\r|\n");
		Matcher matcher = pattern.matcher(str);
		result = matcher.replaceAll("");
		return result;
	}

}
