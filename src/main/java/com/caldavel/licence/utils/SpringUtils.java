/*
 * Converts between Java objects and JSON text with the org.codehaus Jackson ObjectMapper. Each
 * call creates a fresh mapper, so no configuration or state is shared between calls. Parse and
 * mapping errors reach the caller as IOException subtypes.
 */
package com.caldavel.licence.utils;

import java.io.IOException;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;
import org.codehaus.jackson.type.TypeReference;

public class SpringUtils {
	
protected static final String clsName = SpringUtils.class.getSimpleName();

	
	protected static final Logger log = Logger.getLogger(clsName);
	
	
	public static String getJSONFromObject(Object object) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(object);
	}
	
	public static <T> T getObjectFromJson(String json, Class<T> type) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(json, type);
	}
	
	/**
	 * The TypeReference and JavaType overloads carry generic element types, such as the List of
	 * String read by LicenceValidator. The result type T comes from the call site and is not
	 * checked against the reference.
	 */
	public static <T> T getObjectFromJson(String json, TypeReference<?> typeRef) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(json, typeRef);
	}
	
	public static <T> T getObjectFromJson(String json, JavaType javaType) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(json, javaType);
	}

}
