package com.welnoto.pricenotifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmznUtils {
	private static final Pattern unicodepatt = Pattern.compile("&#(\\d+);");

	/**
	 * Turns each decimal character reference such as &#233; into its character; the rest of the
	 * text is kept as it is.
	 */
	public static String convertUnicodeStr(String str){
		StringBuffer sb = new StringBuffer();
		Matcher mat = unicodepatt.matcher(str);
		while(mat.find())
			mat.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(mat.group(1))))));
		mat.appendTail(sb);
		return sb.toString();
	}
}
