// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.files.File: a file or folder (category "collection") of the Files stand-in.
package com.ibm.sbt.services.client.connections.files;

import com.ibm.sbt.services.client.base.BaseEntity;

public class File extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private final String id, title, category, visibility, alternateUrl, enclosureUrl;

	public File(String id, String title, String category, String visibility, String alternateUrl, String enclosureUrl) {
		this.id = id;
		this.title = title;
		this.category = category;
		this.visibility = visibility;
		this.alternateUrl = alternateUrl;
		this.enclosureUrl = enclosureUrl;
	}

	/**
	 * Other XPaths give null, unlike the SDK's Atom-backed entity.
	 */
	@Override
	protected Object xpath(String path) {
		switch (path) {
		case "./a:link[@rel='enclosure']/@href": return enclosureUrl;
		case "./td:uuid": return id;
		default: return null;
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/** document or collection (a folder). */
	public String getCategory() {
		return category;
	}

	/** public, shared or private. */
	public String getVisibility() {
		return visibility;
	}

	public String getAlternateUrl() {
		return alternateUrl;
	}
}
