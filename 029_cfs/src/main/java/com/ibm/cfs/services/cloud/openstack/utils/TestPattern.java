/*
 * Prints how the converter step's two regexes split a sample string holding two quoted URLs. Each
 * quoted-URL match is printed, then the text after every scheme-and-authority match inside it. It
 * reads no arguments and only writes to standard output.
 */
package com.ibm.cfs.services.cloud.openstack.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestPattern {

	public static void main(String[] args) {
		String pattern = "http[s]?://[^/]*[/]{1}";
		String quotedUrlRegex = "\"?http[s]?://[^\"]*\"?";

		String url = "\""+ "http://203.0.113.22:9973/sample/v2/1110/8888/idodo" + "\""	+ " werrrrereereersample " + "\"" + "https://203.0.113.22:9973/sample/v2/1110/9999/idodo" + "\"";
		
		Pattern quotedUrlPattern = Pattern.compile(quotedUrlRegex);
		
		Matcher quotedUrlMatcher = quotedUrlPattern.matcher(url);
		
		
		while (quotedUrlMatcher.find()) {
			String urlTmp = url.substring(quotedUrlMatcher.start(), quotedUrlMatcher.end());
			System.out.println(urlTmp);
			
			Pattern p = Pattern.compile(pattern);
			
			Matcher matcher = p.matcher(urlTmp);
			while(matcher.find()) {
				System.out.println(urlTmp.substring(matcher.end()));
			}
			
		}
		
	}

}
