// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.activities.serializers.ActivityNodeSerializer: writes an ActivityNode as an Atom entry.
package com.ibm.sbt.services.client.connections.activities.serializers;

import com.ibm.sbt.services.client.connections.activities.ActivityNode;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes only id, category, title, summary and content, while the SDK serializer also writes
 * further node fields.
 */
public class ActivityNodeSerializer {

	protected ActivityNode entity;
	private Document doc;

	public ActivityNodeSerializer(ActivityNode entity) {
		this.entity = entity;
	}

	public String generateCreate() {
		return generate(false);
	}

	public String generateUpdate() {
		return generate(true);
	}

	/** The entry: id (update), category, title, then summary() and content(), which subclasses may override. */
	private String generate(boolean update) {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element entry = doc.createElement("entry");
			entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
			doc.appendChild(entry);
			Element category = doc.createElement("category");
			category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
			category.setAttribute("term", entity.getType());
			for (Element e : new Element[] { update ? textElement("id", entity.getId()) : null, category,
					textElement("title", entity.getTitle(), attribute("type", "text")), summary(), content() }) {
				if (e != null) entry.appendChild(e);
			}
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write the Atom entry", e);
		}
	}

	protected Element summary() {
		return textElement("summary", entity.getSummary(), attribute("type", "text"));
	}

	protected Element content() {
		return textElement("content", entity.getContent(), attribute("type", "text"));
	}

	/** An element with text, or null when the text is null. */
	protected Element textElement(String name, String text, Attr... attrs) {
		if (text == null) return null;
		Element element = doc.createElement(name);
		element.setTextContent(text);
		for (Attr attr : attrs) {
			if (attr.getValue() != null && attr.getValue().length() > 0) element.setAttributeNode(attr);
		}
		return element;
	}

	protected Attr attribute(String name, String value) {
		Attr attr = doc.createAttribute(name);
		if (value != null) attr.setValue(value);
		return attr;
	}
}
