/*
 * Spring HTTP message converter that reads and writes JSON with a single Jackson 1 ObjectMapper.
 * Both read paths, the generic one given a full Type and the class-only one, go through readType.
 * readType turns the Type into a Jackson JavaType, so parameterised targets keep their element
 * types. Writing streams straight into the response body.
 */
package com.caldavel.boards.rest.converters;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractGenericHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;

/**
 * JSON message converter over Jackson 1 (org.codehaus), whose annotations the models carry.
 * Generic, so that a body such as List&lt;Node&gt; binds to its element type.
 */
public class Jackson1HttpMessageConverter extends AbstractGenericHttpMessageConverter<Object> {

	private final ObjectMapper mapper = new ObjectMapper();

	public Jackson1HttpMessageConverter() {
		super(MediaType.APPLICATION_JSON, new MediaType("application", "*+json"));
		setDefaultCharset(StandardCharsets.UTF_8);
	}

	@Override
	protected boolean supports(Class<?> clazz) {
		// Every class is accepted, so only the media types limit which bodies reach this
		// converter.
		return true;
	}

	@Override
	public Object read(Type type, Class<?> contextClass, HttpInputMessage inputMessage) throws IOException {
		return readType(type, inputMessage);
	}

	@Override
	protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException {
		return readType(clazz, inputMessage);
	}

	private Object readType(Type type, HttpInputMessage inputMessage) throws IOException {
		try {
			return mapper.readValue(inputMessage.getBody(), TypeFactory.defaultInstance().constructType(type));
		} catch (JsonProcessingException e) {
			// Malformed JSON is wrapped in HttpMessageNotReadableException, which Spring answers
			// as a client error; other IOExceptions propagate unchanged.
			throw new HttpMessageNotReadableException("Could not read JSON: " + e.getMessage(), e, inputMessage);
		}
	}

	@Override
	protected void writeInternal(Object object, Type type, HttpOutputMessage outputMessage) throws IOException {
		// Always encodes in UTF-8, whatever charset the output content type names; the type
		// argument is not used.
		JsonGenerator generator = mapper.getJsonFactory().createJsonGenerator(outputMessage.getBody(), JsonEncoding.UTF8);
		mapper.writeValue(generator, object);
	}
}
