/*
 * Jackson 1 serializer that writes a LicenceType as a JSON object holding just two fields: the
 * numeric id, then the string label.
 */
package com.caldavel.licence.model;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/** Writes a LicenceType as {"id":2,"label":"Enterprise"}. */
public class LicenceTypeSerializer extends JsonSerializer<LicenceType> {

	@Override
	public void serialize(LicenceType value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeStartObject();
		gen.writeNumberField("id", value.getId());
		gen.writeStringField("label", value.getLabel());
		gen.writeEndObject();
	}
}
