package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.model.User;
import com.caldavel.boards.common.model.UserMetaData;

import java.util.List;

/**
 * User metadata is keyed by profile GUID, not by activities member id.
 */
public interface UserMetaDao {
	/**
	 * Returns the metadata about the user, such as list of categorised boards,
	 * list of marked favourite, default board, and so on. If the user metadata
	 * information for this user is not found, it is created.
	 * 
	 * @param profGUID
	 * @return
	 */
	public UserMetaData getUserMetaData(String profGUID);

	public UserMetaData editUserMetaData(User user) throws Exception;

	/**
	 * GUID can be accessed from session. Thus currently logged in user's guid
	 * is provided separately. This is also to avoid any external user being
	 * allowed to obtain metadata of any other user.
	 * 
	 * @param profGUID
	 * @return
	 */
	public List<String> getPinnedBoardIds(String profGUID);

	/**
	 * Like getPinnedBoardIds, pass the GUID of the logged-in user.
	 */
	public List<String> getCategorisedBoardIds(String profGUID);

}
