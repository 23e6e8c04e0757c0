package no.welralor.fixit.model.webservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a GET, kept in the order they are put. A null value is sent empty; a list
 * is sent as one key per value.
 */
public class RestRequestParams {

	private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, ArrayList<String> values) {
		params.put(key, values);
	}

	/**
	 * URL-encoded "k=v&k2=v2", without the leading "?".
	 */
	public String getParamString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() instanceof ArrayList) {
				for (Object value : (ArrayList<?>) entry.getValue()) {
					append(result, entry.getKey(), (String) value);
				}
			} else {
				append(result, entry.getKey(), (String) entry.getValue());
			}
		}
		return result.toString();
	}

	private static void append(StringBuilder result, String key, String value) {
		if (result.length() > 0) {
			result.append("&");
		}
		result.append(encode(key)).append("=").append(encode(value == null ? "" : value));
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getParamString();
	}

}
