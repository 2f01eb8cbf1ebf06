package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.model.BoardNode;
import com.caldavel.boards.common.model.CommunityInfo;
import com.caldavel.boards.common.model.TypeAheadEntry;

import java.util.List;
import java.util.Set;

public interface BoardDao {
	/**
	 * 
	 * @param boardIDs
	 * @param fullHierarchy
	 *            - if true, will return the entire hierarchy. If false, will
	 *            only return the first level, and set the children to be lazy
	 *            loaded.
	 * @param external
	 *            - null returns both external and internal boards; false
	 *            returns only internal boards; true returns only external board
	 * @return
	 */
	public List<BoardNode> getBoardNodes(List<String> boardIDs,
			boolean fullHierarchy, Boolean external);

	public List<TypeAheadEntry> getBoardTitles(List<String> boardIDs,
			boolean getAll, String term, int maxRecords, int skipRecords);

	public List<String> getAllExternalBoardIDs();

	/**
	 * Marks all boards as internal.
	 * 
	 * @param boardIDs
	 */
	public boolean markBoardsAsInternal(List<String> boardIDs);

	public List<String> getBoardNames(List<String> boardIDs);

	public List<CommunityInfo> getCommunityNames(Set<String> communityIds);
}
