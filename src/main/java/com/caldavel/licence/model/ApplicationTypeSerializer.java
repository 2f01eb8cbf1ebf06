/*
 * Jackson 1 serializer that writes an ApplicationType as a JSON object holding just two fields:
 * the numeric id, then the string name.
 */
package com.caldavel.licence.model;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/** Writes an ApplicationType as {"id":3,"name":"Boards"}. */
public class ApplicationTypeSerializer extends JsonSerializer<ApplicationType> {

	@Override
	public void serialize(ApplicationType value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeStartObject();
		gen.writeNumberField("id", value.getId());
		gen.writeStringField("name", value.getName());
		gen.writeEndObject();
	}
}
