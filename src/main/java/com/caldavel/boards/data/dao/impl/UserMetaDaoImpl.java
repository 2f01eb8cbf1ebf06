/*
 * Stores each user's preferences as one JSON blob in a profile extension row, keyed by the user's
 * profile GUID and a fixed key. getUserMetaData is the single read path: on first access it seeds
 * an empty row. The two board-id queries filter the board configurations returned by that read,
 * and editUserMetaData writes a user's meta data back under the same key.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.model.BoardTileCategory;
import com.caldavel.boards.common.model.BoardUserConfig;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.common.model.UserMetaData;
import com.caldavel.boards.common.spring.SpringUtils;
import com.caldavel.boards.data.dao.UserMetaDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Repository;

/**
 * Implementation of the User Meta data DAO
 *
 */
@Repository
public class UserMetaDaoImpl extends AbstractBaseDaoImpl implements UserMetaDao {

	@Autowired
	ProfExtensionsDaoImpl profExtensionsDao;

	/**
	 * Together with the profile GUID, this key picks the one row holding a user's meta data, so
	 * reads and writes must share it.
	 */
	private final String USER_META_PROF_KEY = "KudosBoardsUserMemberMeta1";

	/**
	 * Gets the user meta data.  If it can't be found, then it's created
	 * 
	 * @param userProfGUID
	 * @return the user meta data
	 */
	@Override
	public UserMetaData getUserMetaData(String userProfGUID) {
		String funcName = "getUserMetaData";
		// Starting with an empty object means null is never returned. The empty object is the
		// result when the row is missing, is being created, or holds JSON that fails to parse.
		UserMetaData userMeta = new UserMetaData();
		String userMetaStr = null;

		try{
			// A missing row shows up as EmptyResultDataAccessException, not as a null string, and
			// that exception leads to the create path.
			userMetaStr = profExtensionsDao.getRowBlobString(userProfGUID, USER_META_PROF_KEY);
		}
		catch(EmptyResultDataAccessException e){
			try {
				// The row is seeded with the empty object's JSON, so the next read parses it
				// rather than creating it again. Even when creation fails, this call still returns
				// the empty object.
				String blobStr = SpringUtils.getJSONFromObject(userMeta);
				if(profExtensionsDao.createRows(userProfGUID, USER_META_PROF_KEY, blobStr) != 1)
					log.logp(Level.WARNING, clsName, funcName, "Failed to create new UserMeta for User: '" + userProfGUID + "'");

			} catch (JsonGenerationException e1) {
				log.logp(Level.WARNING, clsName, funcName, "JsonGenerationException creating new UserMeta for User: '" + userProfGUID + "'");
			} catch (JsonMappingException e1) {
				log.logp(Level.WARNING, clsName, funcName, "JsonMappingException creating new UserMeta for User: '" + userProfGUID + "'");
			} catch (IOException e1) {
				log.logp(Level.WARNING, clsName, funcName, "IOException creating new UserMeta for User: '" + userProfGUID + "'");
			}
		}

		// A null string means the row was just created or could not be read, so the empty object
		// stays.
		if(userMetaStr != null){
			try {
				userMeta = SpringUtils.getObjectFromJson(userMetaStr, UserMetaData.class);
			} catch (Exception e) {
				log.logp(Level.WARNING, clsName, funcName, "Error retrieving userMetaData: " + e.getLocalizedMessage(), e);		
			} 
		}	

		return userMeta;
	}

	/**
	 * Edits the user meta data
	 * 
	 * @param user
	 * 
	 * @return the user meta data
	 * 
	 * @throws Exception
	 */
	@Override
	public UserMetaData editUserMetaData(User user) throws Exception {
		UserMetaData userMetaData = user.getUserMeta();
		try{
			if(userMetaData != null){
				// A user with no meta data is not written, and null is returned. Any write failure
				// is rethrown with the original exception as its cause.
				profExtensionsDao.createOrUpdateRows(user.getUserId(), USER_META_PROF_KEY, userMetaData); 
			}		
		}
		catch(Exception e){
			throw new Exception("Could not edit UserMetaData", e);
		}
		return userMetaData;	
	}

	/**
	 * Get all pinned board ids
	 * 
	 * @param userProfGUID
	 * 
	 * @return a list of board ids that are pinned
	 */
	@Override
	public List<String> getPinnedBoardIds(String userProfGUID){
		List<String> boardIds = new ArrayList<String>();
		UserMetaData userMetaData = getUserMetaData(userProfGUID);
		ArrayList<BoardUserConfig> boardUserConfigs = userMetaData.getBoardUserConfigs();
		if (boardUserConfigs != null){
			for(BoardUserConfig boardUserConfig : boardUserConfigs){
				if(boardUserConfig.getIsPinned())
					boardIds.add(boardUserConfig.getId());            
			}
		}
		else
			return boardIds;

		return boardIds;
	}

	/**
	 * Get all categorised board ids.
	 * 
	 * @param userProfGUID
	 * 
	 * @return a list of categorised boards ids
	 */
	@Override
	public List<String> getCategorisedBoardIds(String userProfGUID){
		List<String> boardIds = new ArrayList<String>();
		UserMetaData userMetaData = getUserMetaData(userProfGUID);
		ArrayList<BoardTileCategory> boardTileCategories = userMetaData.getBoardTileCategories();
		ArrayList<BoardUserConfig> boardUserConfigs = userMetaData.getBoardUserConfigs();

		if(boardTileCategories != null && boardUserConfigs != null){
			// extract tile category ids
			HashSet<Integer> validCategoryIds = new HashSet<Integer>();
			// The user's defined category ids go into a set, so each board's category ids can be
			// checked by lookup.
			for(BoardTileCategory tileCategory : boardTileCategories){
				validCategoryIds.add(tileCategory.getId());
			}

			for(BoardUserConfig boardUserConfig : boardUserConfigs){
				// select categories that are configured
				for(Integer catId : boardUserConfig.getCategoryIds()){
					// A board is added once, on its first defined category id; for example, with
					// defined categories {1, 2}, a board with ids [3, 2, 1] is added when 2 is
					// seen. If either list is missing, the result is empty.
					if(validCategoryIds.contains(catId)) {
						boardIds.add(boardUserConfig.getId());
						break;
					}
				}
			}

			return boardIds;
		}
		else
			return boardIds;
	}
}
