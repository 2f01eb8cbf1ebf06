/*
 * Serves file lookups for typeahead and an external picker. It packs path and query values into a
 * TypeAheadRequest for the files service. The not-authenticated, not-allowed and bad-request flags
 * are checked in that order and map to 401, 403 and 400, with no Warning headers. getFile narrows
 * a result page to its first entry, while getTypeahead returns the whole page.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.events.request.TypeAheadRequest;
import com.caldavel.boards.common.events.response.TypeAheadResponse;
import com.caldavel.boards.common.model.TypeAheadFile;
import com.caldavel.boards.common.model.TypeAheadPage;
import com.caldavel.boards.core.services.FilesServiceInterface;

import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/*
 * Controller to handle all access to files
 *
 */
@Controller
@RequestMapping("/files")
public class FilesServiceController extends AbstractBaseServiceController implements FilesServiceControllerInterface {

	@Autowired
	private FilesServiceInterface filesService;

	/*
	 * Retrieves the file with the supplied fileId
	 * fileId : Unique Identifier for the file
	 */
	@RequestMapping(method = RequestMethod.GET, value="/file/{fileId}")
	public ResponseEntity<TypeAheadFile> getFile ( 
			@PathVariable String fileId) {
		
		String funcName = "getFile";
		// Logged at FINE, so it appears only when that level is enabled for this class's logger.
		log.logp(Level.FINE, clsName, funcName, "Get File: " + fileId);
		
		// The fileId takes the first argument slot, the one getTypeahead fills with the search
		// type; community and search are null, and page and size are zero.
		TypeAheadResponse getResponse = 
				filesService.getFile(new TypeAheadRequest(fileId, null, null, 0, 0));
		
		if (getResponse.isNotAuthenticated()) {
			return new ResponseEntity<TypeAheadFile>(HttpStatus.UNAUTHORIZED);
		} else if (getResponse.isNotAllowed()) {
			return new ResponseEntity<TypeAheadFile>(HttpStatus.FORBIDDEN);
		} else if (getResponse.isBadRequest()) {
			return new ResponseEntity<TypeAheadFile>(HttpStatus.BAD_REQUEST);
		} else {
			TypeAheadPage resp = getResponse.getPage();
			// A missing page or entry list gives 500, whereas an empty entry list gives 404.
			if (resp == null || resp.getEntries() == null) {
				return new ResponseEntity<TypeAheadFile>(HttpStatus.INTERNAL_SERVER_ERROR);
			} else if (resp.getEntries().isEmpty()) {
				return new ResponseEntity<TypeAheadFile>(HttpStatus.NOT_FOUND);			
			}
			// Only the first entry is returned, cast to TypeAheadFile; any further entries are
			// dropped.
			return new ResponseEntity<TypeAheadFile>((TypeAheadFile) resp.getEntries().get(0), HttpStatus.OK);
		}
	}
	
	/*
	 * Retrieves files for typeahead searches and external file picker
	 * type (required)	 : type of file search
	 * communityId : 	optional community to filter results
	 * search:		 : search term to apply to document title search
	 * page			 : Page number to search, defaults to 1
	 * ps			 : PageSize, default 10
	 */
	@RequestMapping(method = RequestMethod.GET, value="/{type}")
	public ResponseEntity<TypeAheadPage> getTypeahead ( 
			@PathVariable String type,
			@RequestParam(value="communityId", required=false) String communityId,
			@RequestParam(value="search", required=false) String search,
			@RequestParam(value="page", required=false, defaultValue="1") int page,
    	   	@RequestParam(value="ps", required=false, defaultValue="10") int ps
			) { 	
		
		String funcName = "getTypeahead";
		// Fields are joined with '|'; for example, type "recent" with no search, page 1 and size
		// 10 logs "recent|null|1|10".
		log.logp(Level.FINE, clsName, funcName, "Typeahead Search: " + type + "|" + search + "|" + page + "|" + ps );
		// Defaults give page 1 and page size 10 when the query omits them; communityId and search
		// stay null.
		TypeAheadResponse getResponse = 
				filesService.getFiles(new TypeAheadRequest(type, communityId, search, page, ps));
	
		if (getResponse.isNotAuthenticated()) {
			return new ResponseEntity<TypeAheadPage>(HttpStatus.UNAUTHORIZED);
		} else if (getResponse.isNotAllowed()) {
			return new ResponseEntity<TypeAheadPage>(HttpStatus.FORBIDDEN);
		} else if (getResponse.isBadRequest()) {
			return new ResponseEntity<TypeAheadPage>(HttpStatus.BAD_REQUEST);
		} else {
			TypeAheadPage resp = getResponse.getPage();
			
			// A null page is answered with 500 and an empty body; a page with no entries still
			// returns 200.
			if (resp == null) {
				return new ResponseEntity<TypeAheadPage>(resp, HttpStatus.INTERNAL_SERVER_ERROR);
			}

			return new ResponseEntity<TypeAheadPage>(resp, HttpStatus.OK);
		}
	}
	
	
}
