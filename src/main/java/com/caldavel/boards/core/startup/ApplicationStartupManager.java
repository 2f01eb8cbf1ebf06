package com.caldavel.boards.core.startup;

import com.caldavel.boards.common.Utils;
import com.caldavel.boards.core.services.AbstractBaseService;
import com.caldavel.boards.properties.PropertiesManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On construction, it resolves WebSphere variables and merges default and custom resources into
 * the deployed application.
 */
@Stateless
public class ApplicationStartupManager extends AbstractBaseService
{

	public final static String DEFAULT_CONFIG_DIR = "default-properties";
	public final static String DEFAULT_IMAGE_DIR = "default-images";
	public final static String DEFAULT_STRINGS_DIR = "default-strings";
	public final static String DEFAULT_CUSTOM_JSP_DIR = "default-custom-jsps";

	public final static String CONFIG_FILES_DEST = "properties";
	public final static String IMAGE_FILES_DEST = "images";
	public final static String JSP_FILES_DEST = "jsp-custom";
	public final static String CSS_FILES_DEST = "css/custom";

	public final static String CUSTOM_DIR_NAME = "boards";
	public final static String CUSTOM_IMAGE_DIR = "images";
	public final static String CUSTOM_JSP_DIR = "jsp";
	public final static String CUSTOM_CONFIG_DIR = "properties";
	public final static String CUSTOM_STRINGS_DIR = "strings";
	public final static String CUSTOM_CSS_DIR = "css";
	public final static String CUSTOM_CSS_DESTINATION_DIR = "custom-css-boards";

	// websphere variable names
	public final static String WAS_VARIABLE_ACTIVITIES_CONTENT_DIR = "ACTIVITIES_CONTENT_DIR";
	public final static String WAS_VARIABLE_PROFILES_STATS_DIR = "PROFILES_STATS_DIR";
	private final static String WAS_VARIABLE_CONNECTIONS_CUSTOM_CSS_DIR = "KUDOS_BOARDS_CONNECTIONS_CUSTOM_CSS_DIR";

	public final static String DEFAULT_ENCODING = "UTF-8";

	public final static String CLIENT_RESOURCES_DIR = "kudos-boards-client.war/resources";
	public final static String CLIENT_SRC_DIR = "kudos-boards-client.war/WEB-INF/classes";

	/**
	 * Filled lazily by getWASVariables. A path stays null when its variable is missing, so the
	 * lookup is repeated on every call.
	 */
	private static String boardsCustomisationsDirPath = null;
	private static String profileStatsDirPath = null;

	public final static String CONFIG_FILE_BOARD_COLOR = "boardsConfig.json";

	/**
	 * A failed variable lookup is logged, and copying still runs. The copy steps share one try
	 * block, so an IOException in one step skips all later steps.
	 */
	public ApplicationStartupManager()
	{
		log.logp(Level.INFO, clsName, "init","Starting Kudos Boards v" + PropertiesManager.getInternalProperties().getProperty("version"));

		try
		{
			// prefetch websphere connections variables
			getWASVariables();
		}
		catch (Exception e)
		{
			log.logp(Level.SEVERE, clsName, "init","Error retrieving WAS variables:" + e.getMessage(), e);
		}

		try
		{
			// maybe do this in a background thread ?
			copyConfigFiles(); // merge custom and default configs
			copyStringFiles(); // merge custom and default configs
			copyImageFiles();  // copy custom images
			copyCSSFiles();
			copyJSPFiles();
		}
		catch (IOException e)
		{
			log.logp(Level.SEVERE, clsName, "init","Error copying resource files:" + e.getMessage(), e);
		}
	}

	/**
     * Invoke if required as a public method
     * 
     * @throws IOException
     */
    public void copyCSSFiles() throws IOException
    {
        File baseCSSDestDir =  new File( Utils.getRealFilePath(CLIENT_RESOURCES_DIR + File.separator + CSS_FILES_DEST));
    	File customisationDir = null;
        
        //1. is there a websphere variable pointing to a custom css directory
        String connectionsCssDirPath = Utils.getWebsphereVariableValue(WAS_VARIABLE_CONNECTIONS_CUSTOM_CSS_DIR);
        if( connectionsCssDirPath!=null )
        {
        	customisationDir = new File(connectionsCssDirPath);
        	if( customisationDir.isDirectory() )
        	{
	        	//2. copy the parent of that directory to the location of our packaged css - thus overwrite any existing files in this package
	        	Utils.copyDirectory(customisationDir.getParentFile(), baseCSSDestDir);
        	}
        	else
        	{
        		customisationDir=null;
        	}
        }
        
        // otherwise read from the boards customisation css directory
        if(customisationDir==null)
        {
        	// If the customisation path is unknown, the parent is null, and File treats the child
        	// as the relative path "css".
        	customisationDir = new File(getCustomisationDirectory(), CUSTOM_CSS_DIR);
        }
        
        
        log.logp(Level.INFO, clsName, "copyCSSFiles", "Copying custom css from " + customisationDir);
        //The goal here is to merge 'boards' customisations to the new 'css/custom/custom-css-boards
        File destDir = new File(baseCSSDestDir, CUSTOM_CSS_DESTINATION_DIR);
        // Emptied first, so files removed from the source do not survive from an earlier start.
        Utils.emptyDirectory(destDir); //empty it since its source will be either Connections or 'boards'
        Utils.copyDirectory(customisationDir,destDir);
    }
	
	/**
	 * Defaults are copied first and custom files second, so a custom file with the same name
	 * replaces the default.
	 */
	private void copyImageFiles() throws IOException
	{
		File destDir = new File(Utils.getRealFilePath(CLIENT_RESOURCES_DIR + File.separator + IMAGE_FILES_DEST));
		File defaultsDir = new File(Utils.getRealFilePath(DEFAULT_IMAGE_DIR));

		File customisationDir = new File(getCustomisationDirectory(), CUSTOM_IMAGE_DIR);

		// first copy the defaults into the destination folder
		log.logp(Level.FINE, clsName, "copyImageFiles", "Copying default images from " + defaultsDir);
		Utils.copyDirectory(defaultsDir, destDir);

		//  then copy/override with custom
		log.logp(Level.INFO, clsName, "copyImageFiles", "Copying custom images from " + customisationDir);
		Utils.copyDirectory(customisationDir, destDir);
	}

	/**
	 * Defaults are copied into the properties folder, then each custom file is merged over its
	 * counterpart.
	 */
	private void copyConfigFiles() throws IOException
	{
		File destDir = new File(Utils.getRealFilePath(CONFIG_FILES_DEST));
		File defaultsDir = new File(Utils.getRealFilePath(DEFAULT_CONFIG_DIR));

		File customDir = new File(getCustomisationDirectory(), CUSTOM_CONFIG_DIR);

		// merge the custom config with the defaults
		log.logp(Level.INFO, clsName, "copyConfigFiles", "Merging custom config from " + customDir);
		mergeConfigDirs(destDir, defaultsDir, customDir);
	}
	
	/**
	 * String files go into the client class tree. Defaults are merged first and custom files
	 * second, so custom keys win.
	 */
	private void copyStringFiles() throws IOException
	{
		File defaultsDir = new File(Utils.getRealFilePath(DEFAULT_STRINGS_DIR));

		File customDir = new File(getCustomisationDirectory(), CUSTOM_STRINGS_DIR);

		// merge the custom config with the defaults
		log.logp(Level.INFO, clsName, "copyStringFiles", "Merging custom strings from " + customDir);
		processStringFileDir(defaultsDir);
		processStringFileDir(customDir);
	}

	private void copyJSPFiles() throws IOException
	{
		String funcName = "copyJSPFiles";

		File destDir = new File(Utils.getRealFilePath(CLIENT_RESOURCES_DIR + File.separator + JSP_FILES_DEST));
		File defaultsDir = new File(Utils.getRealFilePath(DEFAULT_CUSTOM_JSP_DIR));

		File customisationDir = new File(getCustomisationDirectory(), CUSTOM_JSP_DIR);

		// first copy the defaults into the destination folder
		log.logp(Level.FINE, clsName, funcName, "Copying default JSPs from " + defaultsDir);
		Utils.copyDirectory(defaultsDir, destDir);

		//  then copy/override them with custom JSPs 
		log.logp(Level.INFO, clsName, funcName, "Copying custom JSPs from " + customisationDir);
		Utils.copyDirectory(customisationDir, destDir);
	}

	private void processStringFileDir(File stringsDir) throws IOException
	{
		String funcName = "processStringFileDir";
		// A missing or unreadable directory is skipped without a message.
		if(stringsDir.isDirectory() && stringsDir.canRead()){
			// get the source class directory path
			File rootClassfolder =  new File( Utils.getRealFilePath(CLIENT_SRC_DIR));

			for (File stringFile : stringsDir.listFiles())
			{
				// A failure on one file is logged and the loop moves on to the next file.
				try
				{
					String destFilePath = getFolderPathFromStringFileName(stringFile);

					// try to find where in the class hierarchy the file goes
					File origFile = new File(rootClassfolder, destFilePath);
					log.logp(Level.FINE, clsName, funcName, "Copying strings from | to: " + stringFile.getAbsolutePath() + " | "+ origFile.getAbsolutePath());
					//TODO: this might be a problem, since we may need to create folders in the runtime
					if(!origFile.getParentFile().isDirectory())
						origFile.getParentFile().mkdirs();	//create all parent directories

					// createNew is true, so a target file that does not exist yet is started
					// empty.
					mergeConfigFiles(origFile, stringFile, true);
				}
				catch (Exception e)
				{
					//try to minimise damage by catching exceptions for individual files
					log.logp(Level.SEVERE, clsName, funcName, "File:" + stringFile.getAbsolutePath() + " | " + e.getLocalizedMessage(),e);
				}
			}
		}
	}
	/**
	 * Maps a dotted file name to a class path. For example, "a.b.messages.properties" becomes
	 * "a/b/messages.properties". A name with no dot makes substring throw, and the caller catches
	 * that per file.
	 */
	private String getFolderPathFromStringFileName(File file) {
		String funcName="getFolderPathFromPackagedName";
		String fileName = file.getName();
		log.logp(Level.FINER, clsName, funcName, "Filename | path: " + fileName + " | " + file.getAbsolutePath());
		String ext = fileName.substring(fileName.lastIndexOf("."));
		fileName = fileName.substring(0, fileName.length()-ext.length());
		String filePath = fileName.replace('.', '/') + ext;
		log.logp(Level.FINER, clsName, funcName, "calculated filepath: " + filePath);
		return filePath;
	}

	private void mergeConfigDirs(File destDir, File defaultsDir, File customDir) throws IOException 
	{
		String funcName = "mergePropertiesDirs";
		// copy the defaults first
		Utils.copyDirectory(defaultsDir, destDir);

		// With no readable custom directory, the destination keeps the defaults only.
		if ( customDir.isDirectory() && customDir.canRead() ) // if there is no custom config simply exit
		{
		log.logp(Level.INFO, clsName, funcName, "Copying customisation files from " + customDir.getAbsolutePath());
		for (File customFile : customDir.listFiles())
		{
			String fileEntryName = customFile.getName();

			try
			{
				File origFile = new File(destDir, fileEntryName);
				// An existing target is merged. Otherwise the custom file is copied unchanged.
				if (origFile.exists() && origFile.canRead()) // try to merge first
				{
					mergeConfigFiles(origFile, customFile, false);
				}else{
					//if the file was not identified, simply copy it to the destination folder
					FileUtils.copyFile(customFile, new File(destDir, fileEntryName));
				}
			}
			catch (Exception e)
			{
				//try to minimise damage by catching exceptions for individual files
				log.logp(Level.SEVERE, clsName, funcName, "FileName:" + fileEntryName + " | " + e.getLocalizedMessage(),e);
			}
		}
		}
	}

	/**
	 * Only .properties and .json files are merged. Directories, unreadable files and other types
	 * are skipped.
	 */
	private void mergeConfigFiles(File origFile, File customFile, boolean createNew) throws IOException, JSONException 
	{
		String funcName = "mergePropertiesFile";
		String fileEntryName = customFile.getName();

		if( customFile.isDirectory() || !customFile.canRead()) //filter out directories or invalid files
			return;

		if (fileEntryName.endsWith(".properties")) 
		{
			mergePropertiesFiles(origFile, customFile, createNew);
			log.logp(Level.INFO, clsName, funcName, "merged custom properties files: " + origFile.getAbsolutePath() +" AND "+ customFile.getAbsolutePath());
		}
		else if (fileEntryName.endsWith(".json")) 
		{
			mergeJSONFiles(origFile, customFile);
			log.logp(Level.INFO, clsName, funcName, "merged custom JSON file: " + origFile.getAbsolutePath() +" AND "+ customFile.getAbsolutePath());
		}
	}

	/**
	 * Custom keys override and all other original keys are kept. Properties.store rewrites the
	 * file with a timestamp comment, so the original comments and key order are lost.
	 */
	private void mergePropertiesFiles(File origFile, File customFile, boolean createNew) throws IOException
	{
		Properties defaultProps = Utils.getPropertiesFromFile(origFile, createNew);
		// With createNew false, an unreadable original leaves the file unchanged.
		if(defaultProps == null) {
			if(createNew)
				defaultProps = new Properties();
			else{
				log.logp(Level.WARNING, clsName, "mergePropertiesFiles", "Invalid custom file: " + customFile.getAbsolutePath());
				return;
			}
		}

		Properties customProps = new Properties();
		FileInputStream in = new FileInputStream(customFile);
		try
		{
			customProps.load(in);
		}
		finally
		{
			in.close();
		}

		// now merge the maps, overriding the defaults with custom properties
		for (Map.Entry<Object, Object> prop : customProps.entrySet())
		{
			// For example, original a=1, b=2 and custom b=3 give a=1, b=3.
			defaultProps.setProperty((String) prop.getKey(), (String) prop.getValue());
		}

		// now write the file back to disk
		FileOutputStream out = new FileOutputStream(origFile);
		try
		{
			defaultProps.store(out, "Customised properties as of:" + new Date().toString());
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Both files must hold a JSON object after cleanJSONStr. If either cannot be read, nothing is
	 * written.
	 */
	private void mergeJSONFiles(File origFile, File customFile) throws JSONException, IOException {
		Object customJson,origJson;
		String customJsonStr, origJsonStr;
		
		customJsonStr = Utils.getFileString(customFile);
		origJsonStr = Utils.getFileString(origFile);
		
		if( customJsonStr == null || origJsonStr == null){
			log.logp(Level.WARNING, clsName, "mergeJSONFiles", "Invalid custom file: " + customFile.getAbsolutePath());
			return;
		}
		
		customJsonStr = Utils.cleanJSONStr(customJsonStr);
		origJsonStr = Utils.cleanJSONStr(origJsonStr);

		customJson = new JSONObject(customJsonStr);
		origJson = new JSONObject(origJsonStr);

		//TODO: use another way to identify the file type
		if( origFile.getName().equals(CONFIG_FILE_BOARD_COLOR ) ){
			Utils.mixJSONObjects((JSONObject) origJson, (JSONObject) customJson);
		}
		else
			origJson = Utils.mixJSONObjectArrayInDepth(origJson, customJson);

		// now write the file back to disk
		Writer fileOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(origFile, false), DEFAULT_ENCODING));
		try
		{
			fileOut.write(origJson.toString());
		}
		finally
		{
			fileOut.close();
		}
	}
	
	private File getCustomisationDirectory()
	{
		String customisationsPath = getBoardsCustomisationsDirPath();
		// Returns null when the customisation path cannot be resolved.
		return customisationsPath!=null? new File(customisationsPath) : null;
	}

	public static String getBoardsCustomisationsDirPath()
	{
		if (boardsCustomisationsDirPath == null)
		{
			getWASVariables();
		}
		return boardsCustomisationsDirPath;
	}

	public static String getProfileStatsDirPath()
	{
		if (profileStatsDirPath == null)
		{
			getWASVariables();
		}

		return profileStatsDirPath;
	}

	private static void getWASVariables()
	{
		String clsName = "ApplicationStartupManager";
		Logger log = Logger.getLogger(clsName);
		String funcName = "getWASVariables";

		if (boardsCustomisationsDirPath == null)
		{
			String activitiesDirPath = Utils.getWebsphereVariableValue(WAS_VARIABLE_ACTIVITIES_CONTENT_DIR);
			log.logp(Level.FINER, clsName, funcName, "Got websphere variable:" + activitiesDirPath);

			// determine the standard location for the boards configuration
			if (activitiesDirPath != null)
			{
				// The customisation directory is "boards" two levels above the activities content
				// directory. For example, /x/data/activities/content gives /x/data/boards.
				File rootSharedDir = new File(activitiesDirPath).getParentFile().getParentFile();

				// If that ancestor is not a directory, the path stays null and the copy steps fall
				// back to relative paths.
				if (rootSharedDir.isDirectory()) // just a little sanity as we don't want this to break anything
				{
					boardsCustomisationsDirPath = new File(rootSharedDir, CUSTOM_DIR_NAME).getAbsolutePath();

					log.logp(Level.FINER, clsName, funcName, "Got customisation Dir path:" + boardsCustomisationsDirPath);
				}
			}
		}

		if (profileStatsDirPath == null)
		{
			profileStatsDirPath = Utils.getWebsphereVariableValue(WAS_VARIABLE_PROFILES_STATS_DIR);
			log.logp(Level.FINER, clsName, funcName, "Got websphere variable:" + profileStatsDirPath);
		}
	}


}
