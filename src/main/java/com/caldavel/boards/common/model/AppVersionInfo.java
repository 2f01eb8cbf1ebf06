/*
 * Serializable pair of a version string and a boxed Long release date. Both are set in the
 * constructor and can be replaced through setters, and either may be null.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String versionInfo;
	private Long releaseDate;
	
	public AppVersionInfo(String version, Long releaseDate)
	{
		this.versionInfo = version;
		this.releaseDate = releaseDate;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setReleaseDate(Long releaseDate) {
		this.releaseDate = releaseDate;
	}

	public Long getReleaseDate() {
		return releaseDate;
	}
	
	
}
