// Stand-in for SBT SDK com.ibm.sbt.services.client.email.MimePart: one body part of a mail (MIME type, text content, headers).
package com.ibm.sbt.services.client.email;

import java.util.HashMap;
import java.util.Map;

public class MimePart {

	protected String mimeType;
	protected String content;
	protected Map<String, String> headers;

	public MimePart(String mimeType, String content, Map<String, String> headers) {
		this.mimeType = mimeType;
		this.content = content;
		setHeaders(headers);
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers == null ? new HashMap<String, String>() : headers;
	}
}
