// Stand-in for IBM Commons (SBT SDK) com.ibm.commons.util.StringUtil: the string helpers the project calls.
package com.ibm.commons.util;

public class StringUtil {

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
