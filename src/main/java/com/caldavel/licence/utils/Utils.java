/*
 * Static helpers for reading files as text, JSON or properties, building paths and ids, expanding
 * WebSphere variables and turning eight-digit date strings into epoch milliseconds. The JSON
 * loaders read text through getFileString, strip comments with cleanJSONStr and then parse. When
 * parsing fails they fall back to an empty object or array. Read failures are logged and reported
 * as null rather than thrown, so callers must check results.
 */
package com.caldavel.licence.utils;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.caldavel.licence.utils.licence.LicenceValidator;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Log records from these helpers are filed under the validator class's name.
	 */
	private static final String clsName = LicenceValidator.class.getName();

	private static final Logger log = Logger.getLogger(clsName);

	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Reads in file and returns as JSONObject file should contain a valid JSON Object
	 * 
	 * @param file
	 * @return JSONObject
	 */
	public static JSONObject getJSONObjectFromFile(File file) {
		final String funcName = "getJSONObjectFromFile";
		JSONObject returnObj = null;
		String jsonStr = getFileString(file);
		try {
			jsonStr = cleanJSONStr(jsonStr);
			returnObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			log.logp(Level.SEVERE, clsName, funcName, "fileName:" + file.getName() + " | " + e.getLocalizedMessage(), e);
			// A parse failure logs the file name and returns an empty object instead of null.
			returnObj = new JSONObject();
		} 
		return returnObj;

	}
	
	/**
	 * Load File as a JSONArray
	 * 
	 * @param file
	 * @return jsonArray
	 */
	public static JSONArray getJSONArrayFromFile(File file) {
		String jsonStr = getFileString(file);
		return getJSONArray(jsonStr);
	}

	/**
	 * Cleans comments and then parses; text that is not a JSON array gives an empty array instead
	 * of null.
	 */
	public static JSONArray getJSONArray(String jsonStr)  {
		final String funcName = "getJSONArray";
		JSONArray returnArr = null;
		try {
			jsonStr = cleanJSONStr(jsonStr);
			returnArr = new JSONArray(jsonStr);
		} catch (JSONException e) {
			log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);	
			returnArr = new JSONArray();
		}
		return returnArr;
	}


	/**
	 * Reads the whole file as UTF-8 text. Any failure, such as a missing file, is logged and gives
	 * null, and the finally block releases the stream even when the copy throws.
	 */
	public static String getFileString(File file) {

		final String funcName = "getFileString";
		String fileStr = null;
		Closeable res = null;

		try{
			InputStream inputStream = new FileInputStream(file);
			res = inputStream;

			//copy stream to writer
			StringWriter configWriter = new StringWriter();
			IOUtils.copy(inputStream,  configWriter, Utils.DEFAULT_ENCODING);

			//close resources			
			inputStream.close();
			fileStr = configWriter.toString();	    	
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, "getFileString", "Could not load file:"+ file +", Exception <" + e.getMessage() + ">", e);
		} finally {
			//release the file handle
			closeResource(res);
		}
		return fileStr;

	}

	/**
	 * Cleans a JSON string so that comments are removed
	 * 
	 * @param jsonStr
	 * @return the JSON String without comments
	 */
	private static String cleanJSONStr(String jsonStr) {
		if(jsonStr != null) {
			// In multiline mode, a line holding only a block comment becomes empty. A line
			// containing // keeps only the text before its last //, without leading spaces, so
			// "a": 1, // note becomes "a": 1,.
			jsonStr = jsonStr.replaceAll("(?m)^[\\s]*(?:(?:/[\\*]+[^\\*]*[\\*]+/)|(.*)//[^\\n\\r]*)$", "$1");
			// Joins string literals split with a plus sign, so "ab" + "cd" becomes "abcd".
			jsonStr = jsonStr.replaceAll("(?m)\"[\\s]*\\+[\\s]*\"", "");	
		}
		return jsonStr;
	}

	/**
	 * Ignores a null resource and swallows IOException from close, so cleanup never replaces the
	 * outcome of the read.
	 */
	private static void closeResource(Closeable resource) {
		if (resource == null)
			return;
		try {
			resource.close();
		} catch (IOException e) {}
	}

	/**
	 * @return the input parts joined by the glue element, or null if there are no parts
	 */
	public static String combine(List<String> parts, String glue) {
		// Example: parts a, b, c with glue "-" give "a-b-c". A single part is returned without
		// glue, and an empty list gives null.
		int count = parts.size();
		if (count == 0)
			return null;
		StringBuilder out = new StringBuilder();
		out.append(parts.get(0));
		for (int index = 1; index < count; ++index) {
			out.append(glue).append(parts.get(index));
		}
		return out.toString();
	}

	/**
	 * Generates a unique id
	 * 
	 * @return
	 */
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Takes the URL path of the location this class was loaded from, decodes escapes such as %20
	 * and climbs two parent directories. For /srv/app/lib/utils.jar the result is /srv/app.
	 */
	public static String getRootDirectoryPath() {
		String path = null;
		path = Utils.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		try {
			path = URLDecoder.decode(path, "UTF-8");
			//Two levels up from the code source location
			path = new File(path).getParentFile().getParentFile().getPath();
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, "getRootEARDirectoryPath", "Error resolving root directory path:" + e.getLocalizedMessage(), e);
			// Any failure, including a location with fewer than two parents, yields an empty
			// string, so getRealFilePath then resolves against the filesystem root.
			path = "";
		}
		log.logp(Level.FINER, clsName, "getRootEARDirectoryPath", "Calculated file path : " + path);
		return path;
	}



	public static String getRealFilePath(String relativePath) {
		return getRootDirectoryPath() + File.separator +  relativePath;
	}

	public static String getFileString(String filePath)  {
		return getFileString(new File(filePath));
	}

	public static Properties getPropertiesFromFile(String filePath) {
		return getPropertiesFromFile(new File(filePath));
	}

	public static Properties getPropertiesFromFile(File file)  {
		return getPropertiesFromFile(file, false);
	}

	/**
	 * Returns null when the file cannot be opened. If load fails partway, the Properties already
	 * created is returned with whatever was read. failSilent only suppresses the SEVERE log.
	 */
	public static Properties getPropertiesFromFile(File file, boolean failSilent )  {

		Properties properties = null;
		Closeable res = null;
		String strLog = null;
		try{
			InputStream inputStream = new FileInputStream(file);
			res = inputStream;
			properties = new Properties();
			properties.load(inputStream);		
			//close resources			
			inputStream.close();

		} catch (Exception e) {
			strLog = " Could not load properties file:"+ file +", Exception <" + e.getMessage() + ">";
			if(!failSilent){
				log.logp(Level.SEVERE, clsName, "getPropertiesFromFile", strLog, e);
			}

		} finally {
			//release the file handle
			closeResource(res);
		}
		return properties;
	}


	/**
	 * Expands ${name} through the first AdminOperations MBean reported by the admin service. If
	 * none is registered, or any call fails, the result is null.
	 */
	public static String getWebsphereVariableValue(String variableName){
		final String funcName = "getWebsphereVariableValue";
		String value = null;
		try{

			log.logp(Level.FINE, clsName, funcName, "Getting websphere variable:"+variableName);
			AdminService adminService = AdminServiceFactory.getAdminService();
			ObjectName queryName = new ObjectName("WebSphere:*,type=AdminOperations");
			Set objs = adminService.queryNames(queryName, null);

			if (!objs.isEmpty()) {
				ObjectName thisObj = (ObjectName) objs.iterator().next();
				String opName = "expandVariable";
				String[] signature = {"java.lang.String"};
				String[] params = {"${"+variableName+"}"};
				value = adminService.invoke(thisObj, opName, params, signature).toString();
			}
			log.logp(Level.FINE, clsName, funcName, "Got variable value:"+value);
		}catch(Exception e){
			String strLog = "Websphere Variable - Exception <" + e.getLocalizedMessage() + ">";

			log.logp(Level.SEVERE, clsName, funcName, strLog);
			log.logp(Level.FINE, clsName, funcName, strLog, e);
			return value;
		}
		return value;

	}

	public static Long getDateFromStr(String releaseDateStr) {
		Date date = null;
		// Only a string of exactly eight digits is parsed, as yyyyMMdd in the default time zone.
		// Null, seven or nine digits, or any non-digit returns null.
		if(releaseDateStr == null || releaseDateStr.length() != 8 || !releaseDateStr.matches("^[0-9]+$")) {
			return null;
		}
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
			// forward instead of failing.
			date = new SimpleDateFormat("yyyyMMdd").parse(releaseDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date == null ? null : date.getTime();
	}

}
