/*
 * Turns a parameter map into a URL-encoded query string, in the map's iteration order.
 */
package com.norvefen.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class TwoHttpClient {

	/**
	 * Builds "k=v&k2=v2" with keys and values URL-encoded as UTF-8; a null value gives "k=".
	 */
	public static String buildParam(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			// A null map gives an empty string, as an empty map does.
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(entry.getKey()));
			sb.append('=');
			sb.append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			// URLEncoder writes a space as '+' and reserved characters as %XX, so "a b&c" becomes
			// "a+b%26c".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
