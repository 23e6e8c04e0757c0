/*
 * Collects small Jackson serializers and deserializers that model classes attach through
 * annotations to match the expected wire formats. Booleans become 1/0 numbers or strings, dates
 * are formatted or parsed through DateUtil patterns, lists and maps are joined into
 * comma-separated text, and strings are trimmed, defaulted or blanked. Each class is stateless.
 * The trailing-comma list serializers override implode, which the parent's serialize then calls.
 */
package no.welralor.fixit.model.vo;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import no.welralor.fixit.util.DateUtil;

public class CustomSerializers {

	public static class BooleanAsNumberSerializer extends JsonSerializer<Boolean> {
		@Override
		public void serialize(Boolean value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			// true writes 1 and false writes 0, as a JSON number here and as a string in the next
			// class.
			jgen.writeNumber(value ? 1 : 0);
		}
	}

	public static class BooleanAsNumericStringSerializer extends JsonSerializer<Boolean> {
		@Override
		public void serialize(Boolean value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			jgen.writeString(value ? "1" : "0");
		}
	}

	public static class SqlDateSerializer extends JsonSerializer<Date> {
		@Override
		public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			// Writes only the date part, in year-month-day order; the next class adds the time.
			jgen.writeString(DateUtil.getDateShort("yyyy-MM-dd", value));
		}
	}

	public static class SqlDateTimeSerializer extends JsonSerializer<Date> {
		@Override
		public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			jgen.writeString(DateUtil.getDateShort("yyyy-MM-dd HH:mm:ss", value));
		}
	}

	public static class NorwegianDateDeserializer extends JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			Date date = null;
			String dateString = jp.getText();
			if(dateString != null) {
				try {
					date = DateUtil.getDateShortFormat("dd.MM.yyyy").parse(dateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return date;
		}
	}

	public static class NorwegianDateTimeDeserializer extends JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			Date date = null;
			String dateString = jp.getText();
			if(dateString != null) {
				try {
					// Works like the date-only reader, but the text must also carry hours, minutes
					// and seconds.
					date = DateUtil.getDateShortFormat("dd.MM.yyyy HH:mm:ss").parse(dateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return date;
		}
	}
	
	public static class CommaSeparatedListSerializer extends JsonSerializer<List<String>> {

		// e.g. write "abc,def"  (from a list with "abc" and "def")
		
		public String implode(List<String> values) {
			String separator = ",";
			String out = "";
			int n = 0;
			for (String val : values) {
				if(n!=0) out += separator;
				out += val;
				n++;
			}
			return out;
		}

		@Override
		public void serialize(List<String> value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			jgen.writeString(implode(value));
		}
	}
	
	public static class CommaSeparatedIntegerListSerializer extends JsonSerializer<List<Integer>> {

		/**
		 * Joins the same way as the string version, so 123 and 456 give "123,456" and an empty
		 * list gives "".
		 */
		public String implode(List<Integer> values) {
			String separator = ",";
			String out = "";
			int n = 0;
			for (Integer val : values) {
				if(n!=0) out += separator;
				out += val;
				n++;
			}
			return out;
		}

		@Override
		public void serialize(List<Integer> value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			jgen.writeString(implode(value));
		}
	}
	
	public static class CommaSeparatedListWithTrailingCommaSerializer extends CommaSeparatedListSerializer {

		@Override
		public String implode(List<String> values) {
			// e.g. write "abc,def,"  (from a list with "abc" and "def")
			String out = super.implode(values);
			// The comma is added only when something was joined, so an empty list still writes ""
			// rather than ",".
			if(out.length() > 0) out += ",";
			return out;
		}
	}

	public static class CommaSeparatedIntegerListWithTrailingCommaSerializer extends CommaSeparatedIntegerListSerializer {

		@Override
		public String implode(List<Integer> values) {
			// e.g. write "123,456,"  (from a list with "123" and "456")
			String out = super.implode(values);
			// Uses the same guard as the string version above.
			if(out.length() > 0) out += ",";
			return out;
		}
	}

	public static class NonNullStringSerializer extends JsonSerializer<String> {
		@Override
		public void serialize(String value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			// A null string is written as an empty JSON string instead of JSON null.
			if (value == null) value = "";
			jgen.writeString(value);
		}
	}

	public static class IntegerAsStringSerializer extends JsonSerializer<Integer> {

		@Override
		public void serialize(Integer value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			jgen.writeString(value.toString());
		}
	}

	public static class IntegerAsNonZeroStringDeserializer extends JsonDeserializer<String> {

		@Override
		public String deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			String value = jp.getText();
			// Null, empty and the exact text "0" all read as null, so 0 means absent. Any other
			// text, including "00", is kept as is.
			if(TextUtils.isEmpty(value) || value.equals("0")) value = null;
			return value;
		}
	}

	public static class TrimmedStringDeserializer extends JsonDeserializer<String> {

		@Override
		public String deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			String value = jp.getText();
			// Only leading and trailing whitespace is removed; inner spaces stay.
			if(value != null) value = value.trim();
			return value;
		}
	}

	
	public static class KeyValueMapAsArraySerializer extends JsonSerializer<Map<String, Integer>> {

		@Override
		public void serialize(Map<String, Integer> value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			
			// Each entry becomes its own object, in the map's iteration order. A map with a→1 and
			// b→2 writes [{"Key":"a","Value":1},{"Key":"b","Value":2}], and an empty map writes
			// [].
			jgen.writeStartArray();
			
			for(Map.Entry<String, Integer> entry : value.entrySet()) {
				String key = entry.getKey();
				Integer val = entry.getValue();
				jgen.writeStartObject();
				jgen.writeObjectField("Key", key);
				jgen.writeObjectField("Value", val);
				jgen.writeEndObject();
			}
			
			jgen.writeEndArray();
			
		}
		
		
	}


	public static class CommaSeparatedMapSerializer extends JsonSerializer<Map<String, Integer>> {

		// e.g. write "key1#1,key2#2" in the map's iteration order
		
		public String implode(Map<String, Integer> values) {
			String separator = ",";
			String valSeparator = "#";
			String out = "";
			int n = 0;
			for(Map.Entry<String, Integer> entry : values.entrySet()) {
				String key = entry.getKey();
				Integer value = entry.getValue();
				
				// An empty map gives an empty string, and a null value is written as the text null
				// after the #.
				if(n!=0) out += separator;
				out += key + valSeparator + value;
				
				n++;
			}
			return out;
		}

		@Override
		public void serialize(Map<String, Integer> value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			jgen.writeString(implode(value));
		}
	}

	
	
	
}
