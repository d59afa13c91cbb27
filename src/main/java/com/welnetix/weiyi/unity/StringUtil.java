/*
 * Null-or-empty checks, an MD5 hex digest, pattern checks for phone, password and SMS code, and
 * number conversions that fall back instead of throwing.
 */
package com.welnetix.weiyi.unity;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Lower-case hex digest of the UTF-8 bytes.
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, so each byte gives
				// exactly two digits; for example, byte -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these catches exist only to
			// handle the checked exceptions.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 手机号: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string to fit, so a 12-digit number such as 138000000011 fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 密码: 6 to 16 letters, digits or underscores.
	 */
	public static boolean checkPassword(String pwd) {
		// Without the UNICODE flag, \w means ASCII letters, digits and underscore only, so a
		// Chinese character fails.
		return pwd != null && pwd.matches("\\w{6,16}");
	}

	/**
	 * 短信验证码: 4 to 6 digits.
	 */
	public static boolean checkSmsCode(String code) {
		return code != null && code.matches("\\d{4,6}");
	}

	/**
	 * 0 for null, empty or unparseable text.
	 */
	public static int StringToInt(String str) {
		try {
			// parseInt throws NumberFormatException for null as well, so null lands in the catch.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 分 to 元: "1990" gives "19.9", "600" gives "6".
	 */
	public static String getYuan(String price) {
		try {
			return new BigDecimal(price).movePointLeft(2).stripTrailingZeros().toPlainString();
		} catch (RuntimeException e) {
			// Null or non-numeric text comes back unchanged.
			return price;
		}
	}
}
