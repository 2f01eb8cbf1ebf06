/*
 * Declares a provider of Connections service clients from the imported sbt library, plus
 * current-user lookups and a community visibility check.
 */
package com.caldavel.boards.data.utilities;

import com.ibm.sbt.services.client.connections.activities.ActivityService;
import com.ibm.sbt.services.client.connections.activitystreams.ActivityStreamService;
import com.ibm.sbt.services.client.connections.communities.CommunityService;
import com.ibm.sbt.services.client.connections.files.FileService;
import com.ibm.sbt.services.client.connections.profiles.Profile;
import com.ibm.sbt.services.client.connections.profiles.ProfileService;
import com.ibm.sbt.services.client.connections.search.SearchService;

public interface SBTUtilsInterface {
	/**
	 * Each getSSO accessor returns the client for one service: activities, communities, search,
	 * profiles, files or activity streams.
	 */
	public ActivityService getSSOActivityService();

	public CommunityService getSSOCommunityService();

	public SearchService getSSOSearchService();

	public ProfileService getSSOProfileService();

	public FileService getSSOFilesService();

	public ActivityStreamService getSSOActivityStreamService();

	/**
	 * Returns the current user or NULL if non-loggedin.
	 * 
	 * @return
	 */
	public String getCurrentUserId();

	/**
	 * Returns the current user profile or NULL if non-logged in.
	 * 
	 * @return
	 */
	public Profile getCurrentUserProfile();

	/**
	 * Reports for a community ID whether that community is public.
	 */
	public boolean isCommunityPublic(String communityId);

}
