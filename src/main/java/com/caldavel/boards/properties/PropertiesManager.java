/*
 * Loads configuration from files in a properties folder whose location Utils resolves. Parsed
 * Properties are kept per file name in a static map that is created on first use. Both
 * getProperties and getFileString build their path with getPropertiesFilePath, and the convenience
 * getters only fix the file name.
 */
package com.caldavel.boards.properties;

import com.caldavel.boards.common.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertiesManager {
	public static final String clsName = "KudosProperties";
	public static final Logger log = Logger.getLogger("com.caldavel.boards.properties");
	public static final String VERSION = "version";
	public static final String APP_PROPERTIES_FILE_NAME = "application.properties";
	private static final String INTERNAL_PROPERTIES_FILE_NAME = "internal.properties";
	private static final String PROP_FOLDER = "properties";
	
	
	/**
	 * Keyed by file name. Only successful loads are stored, so a file that failed to load is tried
	 * again on the next call.
	 */
	public static HashMap<String, Properties> propCache = null;
	public static HashMap<String, String> fileStrCache = null;
	
	
	public static Properties getAppProperties(){
		return getProperties(APP_PROPERTIES_FILE_NAME);
	}
	
	public static Properties getInternalProperties(){
		return getProperties(INTERNAL_PROPERTIES_FILE_NAME);
	}
	
	public static String getBoardsStaticConfigStr() throws IOException{
		return getFileString("boardsConfig.json");
	}
	
	public static String getConnectionsConfigStr() throws IOException{
		return getFileString("connectionsConfig.json");
	}
	
	public static Properties getProperties(String fileName){
		if(propCache == null){
			propCache = new HashMap<String, Properties>();
		}
		
		Properties props = propCache.get(fileName);
		
		if(props == null){
			String fileLoc = getPropertiesFilePath(fileName);
			props = Utils.getPropertiesFromFile(fileLoc);
			if(props != null){
				propCache.put(fileName, props);
			}
			// Logged at CONFIG level, and only on a cache miss.
			log.logp(Level.CONFIG, clsName, "getProperties", "Serving prop file:" + fileName + " = " + props);
			
		}
		// Never returns null. When Utils returns null, the caller gets an empty Properties that is
		// not cached.
		return props != null ? props : new Properties();
	}
	
	public static String getFileString(String fileName) throws IOException{
		if(fileStrCache == null){
			fileStrCache = new HashMap<String, String>();
		}
		
		// Checks fileStrCache first. On a miss the file is read from the properties folder and its
		// contents are returned.
		String result = fileStrCache.get(fileName);
		if(result == null){
			String fileLoc = getPropertiesFilePath(fileName);
			result = Utils.getFileString(fileLoc);
		}
		
		return result;
	}
	
	public static String getPropertiesFilePath(String fileName){
		// For example, a.json resolves to the real path of the properties folder, then the
		// platform separator, then a.json.
		return Utils.getRealFilePath(PROP_FOLDER) + File.separator + fileName;
	}

}
