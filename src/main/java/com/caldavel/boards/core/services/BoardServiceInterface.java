/*
 * Board service contract. Boards and board-title type-ahead results are fetched through request
 * and response objects, alongside fixExternalBoards.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.events.request.GetBoardsRequest;
import com.caldavel.boards.common.events.request.TypeAheadRequest;
import com.caldavel.boards.common.events.response.GetBoardsResponse;
import com.caldavel.boards.common.events.response.TypeAheadResponse;

import java.util.List;

public interface BoardServiceInterface extends ServiceInterface {
	
	public GetBoardsResponse getBoards(GetBoardsRequest getBoardsRequest);
	
	public TypeAheadResponse getBoardTitles(TypeAheadRequest typeAheadRequest);
	
	/**
	 * Takes a doFix flag and returns a list of strings; the contract leaves their content to the
	 * implementation.
	 */
	public List<String> fixExternalBoards(boolean doFix);

}
