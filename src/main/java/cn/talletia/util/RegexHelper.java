/*
 * Finds regular-expression matches in a string, with DOTALL so that '.' also matches line breaks.
 * The first method returns the first match or null. The second returns every non-overlapping match
 * in order, or an empty list.
 */
package cn.talletia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper {
	public static String getMatchString(String src, String pattern) {
		String match = null;
		// The pattern is compiled again on every call.
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
		Matcher m = p.matcher(src);
		if (m.find()) {
			match = m.group();
		}
		return match;
	}
	public static List<String> getMatchStrings(String src,String pattern){
		List<String> list=new ArrayList<String>();
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
		Matcher m = p.matcher(src);
		while(m.find()){
			String match = null;
			match = m.group();
			list.add(match);
		}
		return list;
	}
}
