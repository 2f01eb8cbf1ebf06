// Stand-in for SBT SDK com.ibm.sbt.services.client.email.AbstractMimeEmail: the recipients, subject and parts of a mail, also read from its JSON form.
package com.ibm.sbt.services.client.email;

import com.ibm.commons.util.io.json.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class AbstractMimeEmail implements MimeEmail {

	private List<String> to = new ArrayList<String>();
	private List<String> cc = new ArrayList<String>();
	private List<String> bcc = new ArrayList<String>();
	private String subject;
	private List<MimePart> mimeParts = new ArrayList<MimePart>();

	public AbstractMimeEmail() {
	}

	public AbstractMimeEmail(List<String> to, List<String> cc, List<String> bcc, String subject, List<MimePart> mimeParts) {
		if (to != null) this.to = to;
		if (cc != null) this.cc = cc;
		if (bcc != null) this.bcc = bcc;
		this.subject = subject;
		if (mimeParts != null) this.mimeParts = mimeParts;
	}

	/** Reads to/cc/bcc (lists of addresses or one address), subject and mimeParts (JSON objects, built by createMimeParts). */
	public AbstractMimeEmail(JsonObject json) throws MimeEmailException {
		to = addresses(json.getJsonProperty("to"));
		cc = addresses(json.getJsonProperty("cc"));
		bcc = addresses(json.getJsonProperty("bcc"));
		Object subj = json.getJsonProperty("subject");
		subject = subj == null ? null : subj.toString();
		List<JsonObject> parts = new ArrayList<JsonObject>();
		Object list = json.getJsonProperty("mimeParts");
		if (list instanceof Collection) {
			for (Object part : (Collection<?>) list) {
				if (!(part instanceof JsonObject)) {
					throw new MimeEmailException("A MIME part must be a JSON object: " + part);
				}
				parts.add((JsonObject) part);
			}
		}
		mimeParts = createMimeParts(parts);
	}

	/** Builds the parts from their JSON form: mimeType, content (text) and headers (an object). */
	protected List<MimePart> createMimeParts(List<JsonObject> parts) throws MimeEmailException {
		List<MimePart> result = new ArrayList<MimePart>();
		for (JsonObject part : parts) {
			Object type = part.getJsonProperty("mimeType");
			if (!(type instanceof String)) {
				throw new MimeEmailException("The MIME type must be a String.");
			}
			Object content = part.getJsonProperty("content");
			Object headers = part.getJsonProperty("headers");
			MimePart mimePart = new MimePart((String) type, content == null ? "" : content.toString(), null);
			if (headers instanceof JsonObject) {
				for (java.util.Iterator<String> it = ((JsonObject) headers).getJsonProperties(); it.hasNext();) {
					String key = it.next();
					mimePart.getHeaders().put(key, String.valueOf(((JsonObject) headers).getJsonProperty(key)));
				}
			} else if (headers instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) headers).entrySet()) {
					mimePart.getHeaders().put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
			}
			result.add(mimePart);
		}
		return result;
	}

	private static List<String> addresses(Object value) {
		List<String> list = new ArrayList<String>();
		if (value instanceof Collection) {
			for (Object o : (Collection<?>) value) {
				if (o != null) list.add(o.toString());
			}
		} else if (value != null) {
			list.add(value.toString());
		}
		return list;
	}

	public List<String> getTo() {
		return to;
	}

	public List<String> getCC() {
		return cc;
	}

	public List<String> getBCC() {
		return bcc;
	}

	public String getCommaSeparatedTo() {
		return String.join(",", to);
	}

	public String getCommaSeparatedCC() {
		return String.join(",", cc);
	}

	public String getCommaSeparatedBCC() {
		return String.join(",", bcc);
	}

	public String getSubject() {
		return subject;
	}

	public List<MimePart> getMimeParts() {
		return mimeParts;
	}
}
