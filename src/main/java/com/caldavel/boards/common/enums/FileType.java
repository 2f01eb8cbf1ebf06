/*
 * Lists the kinds of file and folder listing. Each kind pairs the lowercase string that names it
 * with a flag telling whether it lists folders, and getFileType maps a string back to its
 * constant.
 */
package com.caldavel.boards.common.enums;

public enum FileType
{
	MY("my", false), MY_FOLDERS("my-folders", true), RECENT_FOLDERS("recent-folders", true),
	
	PINNED_FILES("pinned", false), PINNED_FOLDERS("pinned-folders", true),
	
	PUBLIC_FILES("public", false), PUBLIC_FOLDERS("public-folders", true),  
	
	SHARED_BY("shared-by", false), SHARED_WITH("shared-with", false), FOLDERS_SHARED_WITH("folders-shared-with", true),
	
	OTHERS_PUBLIC("others", false), 
	
	COMMUNITY("community", true), COMMUNITY_FOLDERS("community-folders", true);

	private String typeStr;
	private boolean folder;
	
	private FileType(String typeStr, boolean folder)
	{
		this.setTypeStr(typeStr);
		this.setFolder(folder);
	}
	
	public void setTypeStr(String typeStr)
	{
		this.typeStr = typeStr;
	}

	public String getTypeStr()
	{
		return typeStr;
	}

	public void setFolder(boolean folder)
	{
		this.folder = folder;
	}

	public boolean isFolder()
	{
		return folder;
	}	

	/**
	 * Matching is exact and case-sensitive, and an unknown or null string yields null rather than
	 * an exception.
	 */
	public static FileType getFileType(String typeStr)
	{
		for (FileType fileType : values())
		{
			if (fileType.getTypeStr().equals(typeStr))
				return fileType;
		}
		
		return null;
	}
}
