package com.caldavel.boards.common;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** Custom JSON config files are cleaned of their comments before they are merged and read. */
public class UtilsTest {

	@Test
	public void cleanJSONStrKeepsDoubleSlashesInsideStrings() throws Exception {
		// The whole-line // comment and the trailing one must both go, while the // inside the
		// quoted URL stays.
		String json = "{\n// the server\n  \"url\": \"https://host/path\",\n  \"port\": 443 // its port\n}";
		JSONObject cleaned = new JSONObject(Utils.cleanJSONStr(json));
		assertEquals("https://host/path", cleaned.getString("url"));
		assertEquals(443, cleaned.getInt("port"));
	}
}
