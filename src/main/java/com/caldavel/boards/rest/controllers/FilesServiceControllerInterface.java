/*
 * Spring MVC contract for /files. It offers a paged typeahead lookup of files by type, optionally
 * narrowed by community and search text, and a fetch of a single file by id.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.model.TypeAheadFile;
import com.caldavel.boards.common.model.TypeAheadPage;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/files")
public interface FilesServiceControllerInterface {

	/**
	 * Paging defaults to page 1 with 10 entries per page, and non-numeric page or ps values fail
	 * binding. A bare /files/file request matches this mapping, with type bound to file.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{type}")
	public ResponseEntity<TypeAheadPage> getTypeahead(@PathVariable String type, @RequestParam(value = "community", required = false) String community, @RequestParam(value = "search", required = false) String search,
			@RequestParam(value = "page", required = false, defaultValue = "1") int pageNo, @RequestParam(value = "ps", required = false, defaultValue = "10") int pageSize);
	
	@RequestMapping(method = RequestMethod.GET, value = "/file/{id}")
	public ResponseEntity<TypeAheadFile> getFile(@PathVariable String id);
}
