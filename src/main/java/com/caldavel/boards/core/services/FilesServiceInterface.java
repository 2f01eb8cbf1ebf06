/*
 * File type-ahead contract: getFile and getFiles both take a TypeAheadRequest and answer with a
 * TypeAheadResponse.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.events.request.TypeAheadRequest;
import com.caldavel.boards.common.events.response.TypeAheadResponse;

public interface FilesServiceInterface extends ServiceInterface {

	public TypeAheadResponse getFile(TypeAheadRequest typeAheadFileRequest);
	
	public TypeAheadResponse getFiles(TypeAheadRequest typeAheadFilesRequest);

}
