/*
 * Answers file type-ahead requests through FilesAppDao. One method fetches a single file by id and
 * wraps it in a page, and the other fetches a page of files filtered by type, category and search
 * text. Invalid input or a null DAO result gives a bad-request response instead of an empty page.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.enums.FileType;
import com.caldavel.boards.common.events.request.TypeAheadRequest;
import com.caldavel.boards.common.events.response.TypeAheadResponse;
import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.common.model.TypeAheadFile;
import com.caldavel.boards.common.model.TypeAheadPage;
import com.caldavel.boards.data.dao.FilesAppDao;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FilesService extends AbstractBaseService implements FilesServiceInterface {
	@Autowired
    FilesAppDao filesDao;
	
	public TypeAheadResponse getFile(TypeAheadRequest typeaheadRequest) {
		@SuppressWarnings("unused")
		String funcName = "getFile";
		// The request's type field carries the file id here, and a null or empty value gives a bad
		// request.
		String fileId = typeaheadRequest.getType();
		if (fileId != null && fileId.length() != 0) {
			TypeAheadFile file = filesDao.getFile(fileId);
			log.logp(Level.FINE, clsName, "getFile", "File found: "+file);
			if (file == null)
				return TypeAheadResponse.createBadRequestResponse();
			TypeAheadPage typeAheads = null;
			List<TypeAheadEntry> files = new ArrayList<TypeAheadEntry>();
			files.add(file);
			// The single file is wrapped in a one-entry TypeAheadPage, so the response has the
			// same shape as a search result.
			typeAheads = new TypeAheadPage(files, 1, 1, 1);
			return new TypeAheadResponse(typeAheads);
		}
		return TypeAheadResponse.createBadRequestResponse();
	}


	public TypeAheadResponse getFiles(TypeAheadRequest typeaheadRequest) {
		@SuppressWarnings("unused")
		String funcName = "getFiles";
		TypeAheadPage typeAheads = null;
		
		String type = typeaheadRequest.getType();
		String category = typeaheadRequest.getCategory();
		String search = typeaheadRequest.getValue();
		int page = typeaheadRequest.getPage();
		int ps = typeaheadRequest.getPs();
		
		FileType fileType = FileType.getFileType(type);
		
		// Needs a resolved file type and both page and page size of at least 1. For example, page
		// 0 or ps 0 gives a bad request without calling the DAO.
		if (fileType != null && ps >= 1 && page >= 1) { 
			log.logp(Level.FINE, clsName, "getFiles", "Typeahead Search: "+type+"|"+category+"|"+search+"|"+page+"|"+ps);
			
			typeAheads = filesDao.getFiles(fileType, category, search, page, ps);
			
			log.logp(Level.FINE, clsName, "getFiles", "Typeaheads found: "+typeAheads);
			
			// A null page from the DAO is reported as a bad request rather than as an empty list.
			if (typeAheads == null)
				return TypeAheadResponse.createBadRequestResponse();
				
			return new TypeAheadResponse(typeAheads);
		}
		return TypeAheadResponse.createBadRequestResponse();
	}

}
