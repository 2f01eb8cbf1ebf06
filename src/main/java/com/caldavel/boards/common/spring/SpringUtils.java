/*
 * Static helpers that convert between objects and JSON strings with Jackson's ObjectMapper. Each
 * call builds its own mapper with default settings, so no state is shared between calls.
 */
package com.caldavel.boards.common.spring;

import java.io.IOException;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SpringUtils {

	protected static final String clsName = "SpringUtils";

    protected static final Logger log = Logger.getLogger(clsName);
    
	/**
	 * Serializes through the object's bean properties; a failure surfaces as one of the declared
	 * Jackson or IO exceptions, never as a null result.
	 */
	public static String getJSONFromObject(Object object) throws JsonGenerationException, JsonMappingException, IOException{
        
		ObjectMapper mapper = new ObjectMapper();
        
        // Convert object to JSON string
        String jsonInString = mapper.writeValueAsString(object);   
        
        return jsonInString;
    }
	
	public static <T> T getObjectFromJson(String json, Class<T> type) throws JsonGenerationException, JsonMappingException, IOException{
	
		ObjectMapper mapper = new ObjectMapper();

		//turn json back into object			
		return mapper.readValue(json, type);
	}
		
	/**
	 * Use this for generic targets such as a List of a model type, where a plain Class cannot
	 * carry the element type; T is inferred at the call site and is not checked against typeRef.
	 */
	public static <T> T getObjectFromJson(String json, TypeReference<?> typeRef) throws JsonGenerationException, JsonMappingException, IOException{
		ObjectMapper mapper = new ObjectMapper();

		//turn json back into value
		return mapper.readValue(json, typeRef);
	}


	
}
