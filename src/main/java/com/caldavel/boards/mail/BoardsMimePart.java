package com.caldavel.boards.mail;

import com.ibm.commons.util.io.json.JsonObject;
import com.ibm.sbt.services.client.email.MimeEmailException;
import com.ibm.sbt.services.client.email.MimePart;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A MIME part that carries either String content or raw bytes. isContentString records which one
 * is set, and each setter clears the other.
 */
public class BoardsMimePart extends MimePart {
	private static final String clsName = BoardsMimePart.class.getName();
	private static final Logger log = Logger.getLogger(clsName);

	public static final String IS_RELATED_PART = "isRelatedPart";

	/**
	 * True if the content is a String.
	 */
	protected boolean isContentString = true;

	protected boolean isRelated = false;

	/**
	 * The content as a byte array.
	 */
	protected byte[] contentBytes;

	public BoardsMimePart(JsonObject json) throws MimeEmailException {
		// Construct a basic instance - individual settings will be set later
		super("-", null, null);
		final String funcName = "BoardsMimePart";
		log.logp(Level.FINE, clsName, funcName, "ENTRY");

		Object mimeTypeObj = json.getJsonProperty("mimeType");
		// A missing or non-String mimeType fails the whole construction with MimeEmailException.
		if (mimeTypeObj instanceof String) {
			setMimeType((String) mimeTypeObj);

			Object contentObj = json.getJsonProperty("content");
			// Content is checked as a String first, then byte[], then a nested JSON object
			// serialised to text. Anything else, including an absent value, becomes empty String
			// content.
			if (contentObj instanceof String) {
				setContent((String) contentObj);
			} else if (contentObj instanceof byte[]) {
				setContentBytes((byte[]) contentObj);
			} else if (contentObj instanceof JsonObject) {
				setContent(((JsonObject) contentObj).toString());
			} else {
				setContent("");
			}

			Object headersObj = json.getJsonProperty("headers");
			if (headersObj instanceof JsonObject) {
				// Headers may arrive as a JSON object or as an already built Map. The Map is used
				// as is, and its values are assumed to be Strings.
				setHeaders(createHeaders((JsonObject) headersObj));
			} else if (headersObj instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, String> headers = (Map<String, String>) headersObj;
				setHeaders(headers);
			} else {
				setHeaders(new HashMap<String, String>());
			}

			// Only a String value counts here. "true" in any case sets related, any other string
			// clears it, and a missing or non-String value leaves the default of false.
			Object isRelatedPart = json.getJsonProperty(IS_RELATED_PART);
			if (isRelatedPart != null && isRelatedPart instanceof String) {
				boolean rel = ((String) isRelatedPart).equalsIgnoreCase("true");
				setRelated(rel);
			}

			log.logp(Level.FINE, clsName, funcName, "RETURN");
		} else {
			throw new MimeEmailException("The MIME type must be a String.");
		}
	}

	public BoardsMimePart(String mimeType, String content,
			Map<String, String> headers) throws MimeEmailException {
		super(mimeType, content, headers);
	}

	public BoardsMimePart(String mimeType, byte[] contentBytes,
			Map<String, String> headers) throws MimeEmailException {
		// The null String content is replaced at once by setContentBytes below.
		super(mimeType, null, headers);
		setContentBytes(contentBytes);
	}

	/**
	 * Translates a JSON object into name-value pairs into a Map.
	 * 
	 * @param json
	 * @return
	 */
	protected Map<String, String> createHeaders(JsonObject json) {
		Map<String, String> headers = new HashMap<String, String>();
		Iterator<String> properties = json.getJsonProperties();
		while (properties.hasNext()) {
			String key = properties.next();
			Object valueObj = json.getJsonProperty(key);
			// Every value is stored as its toString text, so numbers and nested objects become
			// Strings.
			headers.put(key, valueObj.toString());
		}
		return headers;
	}

	/**
	 * Gets the content as a byte array.
	 * 
	 * @return the content as bytes
	 */
	public byte[] getContentBytes() {
		return contentBytes;
	}

	public boolean isRelated() {
		return isRelated;
	}

	/**
	 * Sets the content for the part.
	 * 
	 * @param content
	 *            the content to set
	 */
	@Override
	public void setContent(String content) {
		super.setContent(content);
		// Drops any bytes so that the String is the only content set.
		contentBytes = null;
		isContentString = true;
	}

	/**
	 * Sets the content for the part.
	 * 
	 * @param contentBytes
	 *            the content to set
	 */
	public void setContentBytes(byte[] contentBytes) {
		// Clears the inherited String content so that only the bytes are active.
		this.content = null;
		this.contentBytes = contentBytes;
		this.isContentString = false;
	}

	public void setRelated(boolean isRelated) {
		this.isRelated = isRelated;
	}

}
