package com.caldavel.licence.properties;

import com.caldavel.licence.utils.Utils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesManager  {

	public static final String clsName = "KudosProperties";

	private static final String PROFILES_STATS_DIR = "PROFILES_STATS_DIR";



	protected final Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Returns the application type configuration loaded up as a JSONObject from the file
	 * 
	 * @return configObj  loaded from config file
	 */
	public JSONObject getApplicationTypeConfig() {
		//Get the directory
		String filePath = Utils.getWebsphereVariableValue(PROFILES_STATS_DIR);
		//Get the file name
		String fileName = "/LicenceGen/licenceAppTypeConfig.json";
		//Get the file object
		File file = new File(filePath + fileName);
		//Get Raw JSON
		String fileStr = Utils.getFileString(file);
		// Starts empty so that malformed JSON is logged and an empty object is returned instead of
		// null.
		JSONObject configObj = new JSONObject();
		try {
			configObj = new JSONObject(fileStr);
		} catch (JSONException e) {
			log.logp(Level.SEVERE, clsName, "getApplicationTypeConfig", "Error:" + e.getLocalizedMessage(),  e);			
		}
		return configObj;
	}

}
