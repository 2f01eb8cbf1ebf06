package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.model.BoardNode;
import com.caldavel.boards.common.model.CommunityInfo;
import com.caldavel.boards.common.model.TypeAheadEntry;

import java.util.List;
import java.util.Set;

/**
 * Board reads filtered by template flag and deleted state, plus title search, community lookup and
 * the external-to-internal switch.
 */
public interface BoardDao {
	/**
	 * 
	 * @param boardIDs
	 * @param template
	 *            - if true, will return only templates. If false, will
	 *            only return boards that are not templates.
	 * @param deleted
	 *            - null returns both deleted and live boards; false
	 *            returns only live boards; true returns only deleted boards
	 * @return
	 */
	public List<BoardNode> getBoardNodes(List<String> boardIDs,
			boolean template, Boolean deleted);

	/**
	 * In BoardDaoImpl, page counts from 1, and a ps of zero or less returns every match.
	 */
	public List<TypeAheadEntry> getBoardTitles(List<String> boardIDs,
			boolean template, String term, int page, int ps);

	public List<String> getAllExternalBoardIDs();

	/**
	 * Marks all boards as internal.
	 * 
	 * @param boardIDs
	 */
	public boolean markBoardsAsInternal(List<String> boardIDs);

	public List<String> getBoardNames(List<String> boardIDs);

	public List<CommunityInfo> getCommunityNames(Set<String> boardIds);
}
