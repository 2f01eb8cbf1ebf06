/*
 * Declares a type-ahead file lookup by ID and a paged file search filtered by file type, community
 * and search text.
 */
package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.enums.FileType;
import com.caldavel.boards.common.model.TypeAheadFile;
import com.caldavel.boards.common.model.TypeAheadPage;

public interface FilesAppDao {
	public TypeAheadFile getFile(String id);

	public TypeAheadPage getFiles(FileType fileType, String communityId,
			String search, int page, int ps);

}
