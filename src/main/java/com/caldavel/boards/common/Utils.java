package com.caldavel.boards.common;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.caldavel.boards.common.model.BaseNodeClass;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.properties.PropertiesManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions
 *
 */

public class Utils {

	private static final String clsName = Utils.class.getName();

	private static final Logger log = Logger.getLogger(clsName);

	public final static String DEFAULT_ENCODING = "UTF-8";

	//Cached development mode flag
	private static Boolean developmentMode = null;

	/**
	 * Returns the development mode flag, lazily loaded from the internal properties. (DO NOT ALLOW FOR USE IN PRODUCTION!!!!)
	 * 
	 * @return
	 */
	public static boolean isDevelopmentMode() {
		// Read once per class load. After that, every call logs a warning while the mode is on.
		if (developmentMode == null) {
			developmentMode = Boolean.parseBoolean(PropertiesManager.getInternalProperties().getProperty("DevelopmentMode", "false"));
		}

		if (developmentMode) {
			log.logp(Level.WARNING, clsName, "isDevelopmentMode", "DEVELOPMENT MODE ENABLED!!!");
		}

		return developmentMode;
	}

	/**
	 * Utility method to quietly close a streamable resource.
	 * 
	 * Eliminates the need to wrap with try-catch blocks.
	 * 
	 * @param resource the Closable resource.
	 */
	public static void closeResource(final Closeable resource) {

		if (resource == null) {
			return;
		}

		try {
			// Only IOException is swallowed. Runtime exceptions from close still propagate.
			resource.close();
		} catch (IOException e) {
			// Do Nothing;
		}
	}

	/**
	 * Generate Globally Unique Identifier
	 * 
	 * @return
	 */
	public static String generateGUId() {

		// Format: 20 random hex digits with dashes before positions 8, 12 and 16, then a dash and
		// 12 hex digits of the current epoch milliseconds. That is 20 + 3 + 1 + 12 = 36 chars,
		// which matches the builder capacity.
		final int msgIdLength = 20;

		final StringBuilder msgId = new StringBuilder(36);

		for (int i = 0; i < msgIdLength; i++) {
			int rNum = (int) (Math.random() * 0x10);
			switch (i) {
			case 8:
			case 12:
			case 16:
				msgId.append("-");
				break;
			}

			msgId.append(Integer.toHexString(rNum));
		}

		final Date dtNow = new Date();
		final long dtMS = dtNow.getTime();
		// The zero prefix pads short hex values to 12 digits. A longer value keeps only its low 12
		// digits.
		String tmp = "000000000000" + Long.toHexString(dtMS);

		msgId.append("-" + tmp.substring(tmp.length() - 12, tmp.length()));

		return msgId.toString();
	}

	/**
	 * Read stream into byte array. 
	 * 
	 * No assumptions are made as to the contents of the stream. If an IOException
	 * is encountered, it is silently ignored and reading stops.
	 * 
	 * If no data is retrieved, a zero length array is returned.
	 */
	public static byte[] getBytesFromStream(final InputStream is,
			final boolean doClose) {

		final String funcName = "getStringFromStream";

		// The buffer grows by 2000 bytes each time it fills. A 4500-byte stream grows it 2000 →
		// 4000 → 6000 and is then copied down to 4500. Reading ends at end of stream or at the
		// first IOException, keeping whatever was read before it.
		int maxRead = 2000;
		int rCount = 0;
		int totalCount = 0;
		int baLen = maxRead;

		byte[] ba = null;

		// Initialize large buffer for data;
		ba = new byte[baLen];

		while (rCount >= 0) {

			try {
				rCount = is.read(ba, totalCount, baLen - totalCount);
				if (rCount > 0) {
					totalCount += rCount;
					if (totalCount >= baLen) {
						baLen += maxRead;
						final byte[] bCopy = new byte[baLen];
						System.arraycopy(ba, 0, bCopy, 0, totalCount);
						ba = bCopy;
					}
				}
			} catch (IOException e) {
				// Stop reading on error.
				rCount = -1;
			}
		}

		if (doClose) {
			Utils.closeResource(is);
		}

		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName,
					"Read " + totalCount + " bytes.");
		}

		if (totalCount == baLen) {
			return ba;
		}

		// Pare down the array.
		final byte[] bCopy = new byte[totalCount];
		System.arraycopy(ba, 0, bCopy, 0, totalCount);

		return bCopy;
	}

	/**
	 * Read stream into a string. 
	 * 
	 * No assumptions are made as to the contents of the stream. If any IOExceptions
	 * are encountered, they are silently ignored.
	 * 
	 * If no data is retrieved, an empty string is returned.
	 */
	public static String getStringFromStream(final InputStream is) {

		final String funcName = "getStringFromStream";

		// Always closes the stream. An empty stream gives "".
		final byte[] ba = getBytesFromStream(is, true);
		String dataStr = null;
		try {
			if (ba == null) {
				return "";
			}
			dataStr = new String(ba, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			logShortStackTrace(log, Level.SEVERE, e, clsName, funcName);
		}

		return dataStr;
	}

	/**
	 * Log the called object and caller from the stack trace (if present) at the given level
	 */
	public static void logShortStackTrace(final Logger log, final Level level,
			final Throwable t, final String clsName, final String funcName,
			final int stackLen, final boolean lineBreak) {

		log.logp(level, clsName, funcName,
						t.toString() + shortStackTrace(t, clsName, funcName, stackLen, lineBreak));
	}

	/**
	 * Log the called object and caller from the stack trace (if present) at the given level
	 */
	public static void logShortStackTrace(final Logger log, final Level level,
			final Throwable t, final String clsName, final String funcName) {

		log.logp(level, clsName, funcName,
				t.toString() + shortStackTrace(t, clsName, funcName));
	}

	/**
	 * Return String containing the called object and caller from the stack trace
	 * (if present)
	 */
	public static String shortStackTrace(final Throwable t, final String clsName,
			final String funcName, final int stackLen, final boolean lineBreak) {

		if (t == null) {
			return "";
		}

		final StackTraceElement[] st = t.getStackTrace();

		// Starts past the end so nothing is appended until a frame matches clsName.funcName. If no
		// frame matches, the result is empty. Only the first match counts. The output is that
		// frame plus the next stackLen - 1 callers, which is three frames with the default.
		int start = st.length;
		final StringBuilder result = new StringBuilder(200);

		for (int i = 0; i < st.length; i++) {

			final StackTraceElement elem = st[i];

			// Get past our calls.
			if (i < start && elem.getClassName().equals(clsName)
					&& elem.getMethodName().equals(funcName)) {
				start = i;
			}

			// Find calls past our calling function/class.
			if (i >= start && i < start + stackLen) {

				final String fn = elem.getFileName();
				final int line = elem.getLineNumber();

				result.append((lineBreak ? "\n\t" : " ")
						+ "at " + elem.getClassName() + "."
						+ elem.getMethodName() + "("
						+ (fn == null ? "" : fn)
						+ (line < 0 ? "" : ":" + line)
						+ ")");

			} else if (i > start) {
				// No point in continuing.
				break;
			}
		}

		return result.toString();
	}

	/**
	 * Return String containing the called object and caller from the stack trace
	 * (if present)
	 */
	public static String shortStackTrace(final Throwable t, final String clsName,
			final String funcName) {

		return shortStackTrace(t, clsName, funcName, 3, true);
	}

	/**
	 * Utility method to insert nested keys.
	 * 
	 * Can have key name as <base key>.<sub key> or use simple key name.
	 * 
	 * @param map
	 * @param name
	 * @param value
	 * @return returns map that contains inserted object, null if it could not be inserted.
	 */
	public static Map mapPutDeep(final Map map, final String name,
			final Object value) {

		final String funcName = "mapPutDeep";

		// "a.b.c" puts value at map[a][b][c] and returns the map[a][b] map. Empty segments are
		// skipped, so "a..b" acts like "a.b". A trailing dot creates the maps but inserts nothing.
		if (map == null || name == null || name.length() == 0) {
			return null;
		}

		Map parMap = map;
		Map newMap = null;
		int start = 0;

		try {

			for (int i = name.indexOf('.', start); i >= 0; i = name.indexOf('.', start)) {

				if (i > start) {
					final String keyPart = name.substring(start, i);
					if (parMap.containsKey(keyPart)) {
						// A non-Map value already at this key causes a ClassCastException. The
						// method then returns null, and any maps created so far stay in place.
						parMap = (Map) parMap.get(keyPart);
					} else {
						newMap = new HashMap();
						parMap.put(keyPart, newMap);
						parMap = newMap;
					}
				}
				start = i + 1;
			}

			if (start < name.length()) {
				parMap.put(name.substring(start), value);
			}

		} catch (Exception e) {
			logShortStackTrace(log, Level.WARNING, e, clsName, "mapPutDeep");
			return null;
		}

		return parMap;
	}

	private static Boolean supportsAsync = null;

	/**
	 * Test to see if Async supported.
	 * 
	 * @return true if supported.
	 */
	public static boolean hasAsyncSupport() {

		final String funcName = "hasAsyncSupport";

		if (supportsAsync == null) {
			try {
				// AsyncListener exists only in servlet APIs that support async processing. The
				// probe runs once, and its result is cached.
				Class.forName("javax.servlet.AsyncListener");
				log.logp(Level.INFO, clsName, "hasAsyncSupport",
						"Asynchronous operations supported");
				supportsAsync = true;
			} catch (ClassNotFoundException e) {
				supportsAsync = false;
				log.logp(Level.INFO, clsName, "hasAsyncSupport",
						"Asynchronous operations not supported");
			}
		}
		return supportsAsync;
	}

	/**
	 * Create a Map of String (Node Id) to Node from a List of nodes.
	 * 
	 * @param nodes
	 * @return the newly created node map.
	 */
	public static <T extends BaseNodeClass<T>> Map<String, T> getMapOfNodesById(
			final List<T> nodes) {

		final Map<String, T> nodesById = new HashMap<String, T>();

		for (final T node : nodes) {
			// For duplicate ids the last node wins. A null id becomes a null key.
			nodesById.put(node.getId(), node);
		}

		return nodesById;
	}

	/**
	 * Create a Map of String (Node Id) to Node from a List of Node extensions.
	 * 
	 * @param nodes
	 * @return the newly created node map.
	 */
	public static <T extends Node> Map<String, T> getMapOfNodeExtensionsById(
			final List<T> nodes) {

		final Map<String, T> nodesById = new HashMap<String, T>();

		for (final T node : nodes) {
			nodesById.put(node.getId(), node);
		}

		return nodesById;
	}

	/**
	 * Build a tree structure of nodes from a list with parent child relationship.
	 * 
	 * @param nodes
	 * @return
	 */
	public static <T extends BaseNodeClass<T>> Map<String, T> buildTreeStructure(
			final List<T> nodes) {
		return buildTreeStructure(nodes, null);
	}

	/**
	 * Build a tree structure of nodes from a list with parent child relationship.
	 * 
	 * @param nodes
	 * @param nodesById optional map of nodes.
	 * @return
	 */
	public static <T extends BaseNodeClass<T>> Map<String, T> buildTreeStructure(
			final List<T> nodes, Map<String, T> nodesById) {

		final String funcName = "buildTreeFromListOfNodes";

		log.logp(Level.FINE, clsName, funcName,
				"List size: " + nodes.size());

		// The returned map holds every node, not just the roots. A node whose parent is not in the
		// map stays a root, with only a FINE log.
		if (nodesById == null) {
			nodesById = getMapOfNodesById(nodes);
		}

		for (final T node : nodes) {

			final String parentId = node.getParentId();

			if (parentId != null) {

				final T parentNode = nodesById.get(parentId);
				if (parentNode != null) {
					parentNode.addChildNode(node);
				} else {
					log.logp(Level.FINE, clsName, funcName,
							"Node parentNode not found: " + parentId);
				}
			}
		}

		return nodesById;
	}

	/**
	 * Flatten node tree into a list from super node set to last sub node.
	 * 
	 * @param node
	 * @return
	 */
	public static <T extends BaseNodeClass<T>> List<T> flattenNodeTree(
			final T node) {
		return flattenNodeTree(new ArrayList<T>(), node);
	}

	/**
	 * Add the node and all of its descendants to flatNodes.
	 * 
	 * @param flatNodes
	 * @param node
	 * @return
	 */
	private static <T extends BaseNodeClass<T>> List<T> flattenNodeTree(
			final List<T> flatNodes, final T node) {

		// Pre-order: each node comes before its children, and children keep list order. The tree
		// must be acyclic, and recursion depth equals tree depth.
		flatNodes.add(node);

		final List<T> childNodes = node.getChildNodes();

		if (childNodes != null) {

			for (final T childNode : childNodes) {
				flattenNodeTree(flatNodes, childNode);
			}
		} else {
			return flatNodes;
		}

		return flatNodes;
	}

	/**
	 * Returns the path to the root of the directory outside of the WEB-INF directory.
	 * 
	 * @return
	 */
	public static String getRootDirectoryPath() {
		// Goes two levels up from the code source. For example, ".../app.war/WEB-INF/classes/"
		// gives ".../app.war". The path is URL-decoded first, so %20 becomes a space.
		String path = Utils.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		try {
			path = URLDecoder.decode(path, DEFAULT_ENCODING);
			path = new File(path).getParentFile().getParentFile().getPath();
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, "getRootEARDirectoryPath", "Error resolving root directory path:" + e.getLocalizedMessage(), e);
			// After a failure getRealFilePath returns a path that starts at the separator, for
			// example "/conf/x".
			path = "";
		}

		log.logp(Level.FINER, clsName, "getRootEARDirectoryPath", "Calculated file path : " + path);

		return path;
	}

	/**
	 * Returns the real file path of the file relative to the app root directory.
	 * 
	 * @param relativePath
	 * @return
	 */
	public static String getRealFilePath(String relativePath) {
		return getRootDirectoryPath() + File.separator + relativePath;
	}

	/**
	 * Returns the string representation of the File at the path
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileString(String filePath) {
		return getFileString(new File(filePath));
	}

	/**
	 * Returns the string representation of the File using the Apache IOUtils
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileString(File file) {
		// Returns null on any failure and only logs the error. The finally close after a
		// successful close has no effect on a FileInputStream.
		String fileStr = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			StringWriter configWriter = new StringWriter();
			IOUtils.copy(inputStream, configWriter, DEFAULT_ENCODING);
			inputStream.close();
			fileStr = configWriter.toString();
		} catch (Exception e) {
			String strLog = " Could not load file:" + file + ", Exception <" + e.getMessage() + ">";
			log.logp(Level.SEVERE, clsName, "getFileString", strLog, e);
		} finally {
			closeResource(inputStream);
		}

		return fileStr;
	}

	/**
	 * Load properties from file located at path.
	 * 
	 * @return
	 */
	public static Properties getPropertiesFromFile(String filePath) {
		return getPropertiesFromFile(new File(filePath));
	}

	/**
	 * Load properties from file.
	 * 
	 * @param file
	 * @return
	 */
	public static Properties getPropertiesFromFile(File file) {
		return getPropertiesFromFile(file, false);
	}

	/**
	 * Load properties from file and optionally output errors.
	 * 
	 * @param file
	 * @param failSilent set to true if do not want to output errors
	 * @return
	 */
	public static Properties getPropertiesFromFile(File file, boolean failSilent) {
		Properties properties = null;
		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(file);
			// Created before load. If load fails midway, the partly filled object is returned.
			// Null is returned only when the file cannot be opened.
			properties = new Properties();
			properties.load(inputStream);
			inputStream.close();
		} catch (Exception e) {
			String strLog = " Could not load properties file:" + file + ", Exception <" + e.getMessage() + ">";
			if (!failSilent) {
				log.logp(Level.SEVERE, clsName, "getPropertiesFromFile", strLog, e);
			}
		} finally {
			closeResource(inputStream);
		}

		return properties;
	}

	/**
	 * Retrieve the value of a Websphere environment variable.
	 * 
	 * @param variableName
	 * @return null if the value could not be retrieved
	 */
	public static String getWebsphereVariableValue(final String variableName) {
		String funcName = "getWebsphereVariableValue";

		String value = null;
		try {

			log.logp(Level.FINE, clsName, funcName,
					"Getting websphere variable:" + variableName);

			AdminService adminService = AdminServiceFactory.getAdminService();
			ObjectName queryName = new ObjectName("WebSphere:*,type=AdminOperations");
			Set objs = adminService.queryNames(queryName, null);

			// Only the first AdminOperations MBean found is asked. If none is found, the result is
			// null.
			if (!objs.isEmpty()) {
				ObjectName thisObj = (ObjectName) objs.iterator().next();
				String opName = "expandVariable";
				String[] signature = { "java.lang.String" };
				String[] params = { "${" + variableName + "}" };
				value = adminService.invoke(thisObj, opName, params, signature).toString();
			}

			log.logp(Level.FINE, clsName, funcName,
					"Got variable value:" + value);

		} catch (Exception e) {
			String strLog = "Websphere Variable - Exception <" + e.getLocalizedMessage() + ">";
			log.logp(Level.SEVERE, clsName, funcName, strLog);
			log.logp(Level.FINE, clsName, funcName, strLog, e);
		}

		return value;
	}

	/**
	 * Method to clean/format JSON string so easier to manipulate with utility
	 * methods.
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static String cleanJSONStr(String jsonStr) {
		if (jsonStr != null) {
			jsonStr = jsonStr.replaceAll("(?m)^[\\s]*(?:(?:/[\\*]+[^\\*]*[\\*]+/)|((?:[^\"/\\n\\r]|/(?!/)|\"(?:[^\"\\\\\\n\\r]|\\\\.)*\")*)//[^\\n\\r]*)$", "$1"); //clear comment-only lines and trailing line comments (not // inside strings)
			// \s also matches newlines, so "ab" +\n "cd" becomes "abcd".
			jsonStr = jsonStr.replaceAll("(?m)\"[\\s]*\\+[\\s]*\"", ""); //clear all concatenation signs
		}

		return jsonStr;
	}

	/**
	 * Mix the javascript source of customizations into the source js for the
	 * settings of the base app properties.
	 * 
	 * @param sourceJS
	 * @param jsToMix
	 * @return
	 */
	public static String mixJSObjects(String sourceJS, String jsToMix) {
		String funcName = "mixJSObjects";

		//JS to JSON expressions
		final String jsToJSONExpr = "([A-Z_]+)\\s*:\\s*(\"[^\"]*\"[,]?)";
		final String jsToJSONReplace = "\"$1\":$2";
		final String jsonToJSExpr = "\"([A-Z_]+)\"\\s*:\\s*(\"[^\"]*\"[,]?)";
		final String jsonToJSReplace = "$1:$2";

		//js comments pattern
		final String jsCommentExpr = "/\\*(?:(?!\\*/)[\\s\\S])*\\*/";

		String returnJSStr = "";

		try {
			sourceJS = sourceJS == null ? "" : sourceJS;
			jsToMix = jsToMix == null ? "" : jsToMix;

			//Transform JS into JSON for easy manipulation
			sourceJS = sourceJS.replaceAll(jsToJSONExpr, jsToJSONReplace);
			sourceJS = sourceJS.replaceAll(jsCommentExpr, ""); //strip comments

			// Empty input parses as an empty object. A parse error is logged, and the method then
			// returns "".
			JSONObject sourceJSON = (sourceJS.length() > 0) ? (new JSONObject(sourceJS)) : (new JSONObject());

			//Transform JS to mix into JSON for easy manipulation
			jsToMix = jsToMix.replaceAll(jsToJSONExpr, jsToJSONReplace);
			jsToMix = jsToMix.replaceAll(jsCommentExpr, ""); //strip comments

			JSONObject jsonToMix = (jsToMix.length() > 0) ? (new JSONObject(jsToMix)) : (new JSONObject());

			//Mix JSON Props and convert back into javascript
			if ((jsonToMix.length() > 0) || (sourceJSON.length() > 0)) {
				// Shallow: each top-level key from jsToMix replaces the source value as a whole.
				// The output then unquotes the uppercase keys again.
				mixJSONObjects(sourceJSON, jsonToMix);
				returnJSStr = sourceJSON.toString();
				returnJSStr = returnJSStr.replaceAll(jsonToJSExpr, jsonToJSReplace);
			}

		} catch (JSONException e) {
			log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
		}

		return returnJSStr;
	}

	/**
	 * Mix properties from objFrom into objTo, recursively.
	 * 
	 * To merge elements of JSON arrays, elements must set an "id" attribute identifying
	 * them; other elements are appended if not already present.
	 * 
	 * If the first element of the objFrom JSONArray is JSONObject.NULL, it is removed and
	 * the rest of the objFrom array replaces the objTo array.
	 * 
	 * @param objTo
	 * @param objFrom
	 * @return
	 * @throws {@link JSONException} in some cases if methods of JSONObject and JSONarray not overriden.
	 */
	public static Object mixJSONObjectArrayInDepth(Object objTo, Object objFrom) throws JSONException {
		//Base cases
		if ((objTo == null) || (objFrom == null)) {
			// If either side is null, objFrom wins.
			return objFrom;
		}

		Object returnObj;
		//Recursive case
		returnObj = objFrom;

		// When the types differ or the values are scalars, objFrom replaces objTo. Matching
		// objects and arrays are merged into objTo in place.
		if ((objFrom instanceof JSONObject) && (objTo instanceof JSONObject)) {

			JSONObject joFrom = (JSONObject) objFrom;
			JSONObject joTo = (JSONObject) objTo;

			for (Iterator<String> props = joFrom.keys(); props.hasNext();) {
				String prop = props.next();
				Object custom = joFrom.opt(prop);
				Object orig = joTo.opt(prop);

				joTo.put(prop, mixJSONObjectArrayInDepth(orig, custom));
			}

			returnObj = joTo;
		} else if ((objFrom instanceof JSONArray) && (objTo instanceof JSONArray)) {

			JSONArray jaFrom = (JSONArray) objFrom;
			JSONArray jaTo = (JSONArray) objTo;

			for (int i = 0; i < jaFrom.length(); i++) {
				Object custom = jaFrom.opt(i);

				//A leading JSONObject.NULL signals that the rest of jaFrom replaces jaTo
				if (JSONObject.NULL.equals(custom) && (i == 0)) {
					// This also mutates the caller's objFrom array.
					jaFrom.remove(0);
					jaTo = jaFrom;
					break;
				}

				if (custom != null) {
					boolean added = false;

					if (custom instanceof JSONObject) {
						// Each JSON Object in array must have an id set in order to match with equivalent object in other array
						String customId = ((JSONObject) custom).optString("id");

						if (customId != null) {
							int index = getFirstIndexByPropJSON(jaTo, customId, "id");
							Object orig = null;

							if (index > -1) {
								orig = jaTo.get(index);
								Object mixed = mixJSONObjectArrayInDepth(orig, custom);

								// A match by id is merged recursively at the same index. Elements
								// without a match fall through to the append check.
								jaTo.put(index, mixed);
								added = true;
							}
						}
					}

					// The duplicate check uses equals, so a scalar such as "a" is not appended
					// twice.
					if (!added && (getFirstIndexJSONArray(jaTo, custom) == -1)) { //add json element from custom if not previously added and not a duplicate
						jaTo.put(custom);
					}
				}
			}

			returnObj = jaTo;
		}

		return returnObj;
	}

	/**
	 * Copy the top-level properties of jsonToMix into targetJSON (shallow, no merging).
	 * 
	 * @param targetJSON
	 * @param jsonToMix
	 */
	@SuppressWarnings("unchecked")
	public static void mixJSONObjects(JSONObject targetJSON, JSONObject jsonToMix) throws JSONException {
		for (Iterator<String> keys = jsonToMix.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = jsonToMix.get(key);

			targetJSON.put(key, value);
		}
	}

	/**
	 * Convenience method to get first instance of an element by its property
	 * 
	 * @param array
	 * @param value
	 * @param prop
	 * @return
	 */
	public static JSONObject getFirstInstanceByPropJSON(JSONArray array, String value, String prop) {
		int index = getFirstIndexByPropJSON(array, value, prop);
		if (index > -1) {
			return array.optJSONObject(index);
		}

		return null;
	}

	/**
	 * Returns the first index of the JSONObject in the JSONArray that has a prop containing the value.
	 * Shallow scan. (non recursive)
	 * 
	 * @param array
	 * @param value
	 * @param prop
	 * @return
	 */
	public static int getFirstIndexByPropJSON(JSONArray array, String value, String prop) {
		int index = -1;
		JSONObject obj;
		for (int i = 0; i < array.length(); i++) {
			obj = array.optJSONObject(i);
			// Values are compared as strings, so a numeric 5 matches "5".
			if ((obj != null) && obj.has(prop) && (obj.optString(prop) != null) && obj.optString(prop).equals(value)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Returns first index of the object ('o') in the JSONArray ('arr'), if it exists there. -1 otherwise.
	 * 
	 * @param arr
	 * @param o
	 * @return
	 */
	public static int getFirstIndexJSONArray(JSONArray arr, Object o) {

		if ((o == null) || (arr == null)) {
			return -1;
		}

		Object element;
		for (int i = 0; i < arr.length(); i++) {
			element = arr.opt(i);
			if (o.equals(element)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Recursive copy of sourceDir to destDir
	 * 
	 * @param sourceDir
	 * @param destDir
	 */
	public static void copyDirectory(File sourceDir, File destDir) throws IOException {
		// A missing or unreadable source directory is a silent no-op.
		if ((sourceDir != null) && sourceDir.isDirectory() && sourceDir.canRead()) {
			FileUtils.copyDirectory(sourceDir, destDir);
		}
	}

	/**
	 * Function to delete all files in a folder, recursively
	 * 
	 * @param dir
	 */
	public static void emptyDirectory(File dir) throws IOException {
		if ((dir != null) && dir.isDirectory() && dir.canRead()) {
			FileUtils.cleanDirectory(dir);
		}
	}

	/**
	 * Get the time in milliseconds from releaseDateStr, expects releaseDateStr to be "yyyyMMdd" format
	 * 
	 * @param releaseDateStr
	 * @return
	 */
	public static Long getDateFromStr(String releaseDateStr) {
		Date date = null;

		// Requires exactly 8 digits. SimpleDateFormat is lenient by default, so an out-of-range
		// month or day rolls over instead of failing. The result is midnight in the default time
		// zone.
		if ((releaseDateStr != null) && (releaseDateStr.length() == 8) && releaseDateStr.matches("^[0-9]+$")) {
			try {
				date = (new SimpleDateFormat("yyyyMMdd")).parse(releaseDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return (date != null) ? date.getTime() : null;
		}

		return null;
	}

	/**
	 * Merge two already sorted lists into a sorted list.
	 * 
	 * Parameterized to use any object that implements {@link Comparable}.
	 * 
	 * @param left
	 * @param right
	 * @return
	 */
	public static <T extends Comparable<T>> List<T> mergeSortedLists(List<T> left, List<T> right) {
		// Removes elements from the heads of both inputs, so both must be modifiable, and both end
		// up empty. On a tie the right element goes first.
		List<T> result = new LinkedList<T>();

		while ((left.size() > 0) && (right.size() > 0)) {
			if (left.get(0).compareTo(right.get(0)) < 0) {
				result.add(left.remove(0));
			} else {
				result.add(right.remove(0));
			}
		}

		if (left.size() > 0) {
			result.addAll(left);
		} else {
			result.addAll(right);
		}

		return result;
	}

}
