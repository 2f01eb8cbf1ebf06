/*
 * User service contract covering type-ahead lookup, the current user, editing that user's
 * metadata, and activity user statistics.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.events.request.TypeAheadRequest;
import com.caldavel.boards.common.events.response.ActivityUserStatsResponse;
import com.caldavel.boards.common.events.response.TypeAheadResponse;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.common.model.UserMetaData;

public interface UserServiceInterface extends ServiceInterface {

	public TypeAheadResponse getTypeahead(TypeAheadRequest typeAheadRequest);
	
	//this gets you the basics about you: like your name and email
	public User getCurrentUser();

	/**
	 * Takes the new UserMetaData and returns a UserMetaData; it declares a plain Exception, so
	 * callers must catch or rethrow Exception.
	 */
	public UserMetaData editCurrentUserMetaData(UserMetaData userMetaData) throws Exception;
	
	public ActivityUserStatsResponse getActivityUserStats();
}
