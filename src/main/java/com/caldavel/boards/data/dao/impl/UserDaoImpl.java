/*
 * Answers type-ahead searches and current-user queries. Users come from the profile service and
 * communities from the community service, both obtained through sbtUtils. Groups come from
 * userHelper's LDAP lookup, and the current user's details are read from the injected user object.
 * Each search builds its query parameters, turns hits into TypeAheadEntry values, and pages either
 * through the service or locally after sorting. Errors inside the searches are logged at FINE, and
 * the list built so far is returned instead of an exception.
 */
package com.caldavel.boards.data.dao.impl;

import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.client.connections.communities.Community;
import com.ibm.sbt.services.client.connections.communities.CommunityService;
import com.ibm.sbt.services.client.connections.profiles.Profile;
import com.ibm.sbt.services.client.connections.profiles.ProfileService;
import com.caldavel.boards.common.model.Member;
import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.common.model.TypeAheadPerson;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.SBTUtils;
import com.caldavel.boards.data.utilities.UserSessionHelperInterface;
import com.caldavel.boards.data.utilities.UserSessionInterface;
import com.caldavel.boards.properties.PropertiesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class UserDaoImpl extends AbstractBaseDaoImpl implements UserDao {

	@Autowired UserSessionInterface user;
	@Autowired UserSessionHelperInterface userHelper;
	@Autowired SBTUtils sbtUtils;
	
	/**
	 * boardId is only logged. Paging goes straight to the profile service; each hit becomes a
	 * TypeAheadPerson of type user, and Boolean.parseBoolean turns a missing external flag into
	 * false.
	 */
	public List<TypeAheadEntry> getUsersBySearchString(final String search, final int page, final int ps, final String boardId) {
		final String funcName = "getUsersBySearchString";
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "Retrieving Users for boardId|search: " + boardId + "|" + search);
		}
		List<TypeAheadEntry> users = new ArrayList<TypeAheadEntry>();
		try {
			EntityList<Profile> profiles = getProfiles(search, page, ps);
			
			// null means there is no profile service or the search failed, so an empty list is
			// returned.
			if (profiles == null) { return users; }
			if (profiles != null && !profiles.isEmpty()) {
				log.logp(Level.FINE, clsName, funcName, "Found " + profiles.size() + " Users for: " + search);
				for (int i=0; i<profiles.size(); i++) {
					Profile p = profiles.get(i);
					TypeAheadPerson ta = new TypeAheadPerson( p.getUserid(), "user", p.getName(), p.getEmail(), 
							Boolean.parseBoolean( p.getAsString("./a:contributor/snx:isExternal") )
					);
					users.add(ta);
				}
			}
		} catch (Exception e) {
			log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
		}
		return ( users );
	}
	
	/**
	 * Returns null when there is no profile service or the search throws, so callers must check
	 * for it.
	 */
	private EntityList<Profile> getProfiles(String search, int page, int ps) {
		final String funcName = "getUsersBySearchString";
		EntityList<Profile> profiles = null;
		try {
			ProfileService profileService = sbtUtils.getSSOProfileService();
			if (profileService==null) { return profiles; }
			Properties appProperties = PropertiesManager.getAppProperties();
			String searchFields = appProperties.getProperty("profile_search_fields", null);
			log.logp(Level.FINE, clsName, funcName, "Searching for User: " + search + "|" + page + "|" + ps + "|" + searchFields);

			Map<String, String> params = new HashMap<String, String>();
			params.put("page", String.valueOf(page));
			params.put("ps", String.valueOf(ps));
			
			// Without a profile_search_fields property the term is sent as a name search;
			// otherwise each listed field gets a prefix match, joined by OR. Example: fields a,b
			// and search jo give a:jo* OR b:jo*.
			if (searchFields == null || searchFields.equals("")) {
				params.put("name", search);
			} else {
				String searchString = null;
				String[] sf = searchFields.split(",");
				for (int i=0; i<sf.length; i++) {
					if (searchString == null) {
						searchString = sf[i] + ":" + search + "*";
					} else {
						searchString = searchString + " OR " + sf[i] + ":" + search + "*";
					}
				}
				log.logp(Level.FINE, clsName, funcName, "searchFields has value: " + searchString);
				params.put("search", searchString);
			}
			profiles = profileService.searchProfiles(params);

		} catch (Exception e) {
			log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
		}
		return profiles;
	}
	
	/**
	 * Pages are 1-based. Each service list is asked for up to ps*page hits, capped at 1000, and
	 * the requested page is cut out locally after merging and sorting. Example: ps 20 and page 3
	 * fetch up to 60 from each list and return entries 40 to 59 of the sorted merge.
	 */
	public List<TypeAheadEntry> getCommunitiesBySearchString(String search, int page, int ps) {
		final String funcName = "getCommunitiesBySearchString";
		List<TypeAheadEntry> communities = new ArrayList<TypeAheadEntry>();
		
		try {
			CommunityService service = sbtUtils.getSSOCommunityService();
			if (service==null) { return communities; }
			
			// retrieve everything up to the requested page (at most 1000 entries)
			// and cut the page out locally after merging and sorting
			ps = (ps < 0) ? 10 : ps;
			page = (page > 0) ? page : 1;
			int max = ( ps * page );
			max = (max > 1000) ? 1000 : max;
			log.logp(Level.FINE, clsName, funcName, "Searching for Community: " + search + "|" + page + "|" + ps);

			Map<String, String> params = new HashMap<String, String>();
			params.put("ps", String.valueOf(max));
			// A non-empty term becomes a prefix match; an empty term is sent unchanged.
			search = (search.length() > 0) ? search + "*" : search;
			params.put("search", search);
			
			Map<String, TypeAheadEntry> communitiesByID = new HashMap<String, TypeAheadEntry>();
			// Keyed by community UUID, so a community found in both lists appears once, and the
			// entry from the member list replaces the public one.
			communitiesByID.putAll( processCommunities( service.getPublicCommunities(params) ) );
			communitiesByID.putAll( processCommunities( service.getMyCommunities(params) ) );
			
			communities.addAll( communitiesByID.values() );
			// The merged map has no useful order, so the entries are sorted by TypeAheadEntry's
			// natural order before slicing.
			Collections.sort(communities);
			
			int size = communities.size();
			if (size > 0) {
				int start = (page - 1) * ps;
				int end = start + ps;
				// Both bounds are clamped to size, so a page past the end yields an empty view;
				// the result is a subList view of the sorted list.
				communities = communities.subList(( (start > size) ? size : start ), ((end > size) ? size : end));
			}

		} catch (Exception e) {
			log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
		}
		return ( communities );
	}
	
	/**
	 * Turns hits into community group entries keyed by UUID; null or empty input gives an empty
	 * map.
	 */
	private Map<String, TypeAheadEntry> processCommunities(EntityList<Community> results) {
		final String funcName = "processCommunities";
		Map<String, TypeAheadEntry> communities = new HashMap<String, TypeAheadEntry>();
		if (results == null || results.isEmpty()) { return communities; }
		log.logp(Level.FINE, clsName, funcName, "Found " + results.size() + " Communities");

		for (Community result : results) {
			String id = result.getCommunityUuid();
			TypeAheadEntry ta = new TypeAheadEntry(id, "community group", result.getTitle());
			communities.put(id, ta);
		}
		return communities;
	}
	
	/**
	 * Sorts the LDAP group names, then returns the 1-based page as group entries whose id and
	 * label are both the group name. Example: 15 names, ps 10 and page 2 give start 10 and end
	 * clamped to 15, so five entries; a start at or past the end of the list gives an empty list.
	 */
	public List<TypeAheadEntry> getRegistryGroupsBySearchString(final String search,
			final int page, final int ps) {
		final String funcName = "getRegistryGroupsBySearchString";
		List<TypeAheadEntry> groups = new ArrayList<TypeAheadEntry>();
		try {
			log.logp(Level.INFO, clsName, funcName, "Searching for Groups: " + search + "|" + page + "|" + ps);
		
			List<String> groupStrings = userHelper.getLDAPGroups(search);
			
			if (groupStrings!=null) {
				final int length = groupStrings.size();
				log.logp(Level.INFO, clsName, funcName, "Found " + length + " Groups");

				Collections.sort(groupStrings);
				
				// Create the entries for the requested page
				int start = (ps*(page-1));
				if (start < length) {
					int end = start + ps;
					if (end > length) end = length;
					groupStrings = groupStrings.subList(start, end);
					for (String group : groupStrings) {
						groups.add(new TypeAheadEntry(group, "group", group));
					}
				}
			}
			
		} catch (final Exception e) {
			log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
		}
		return groups;
		
	}
	
	
	
	
	
	
	// TODO: FIGURE OUT HOW TO GET MEMBERS FROM COMMUNITIES AND BOARDS
	
	public List<Member> getMembersByBoardId(String boardId) {
		return null;
	}
	
	public List<Member> getMembersByCommunityId(String communityId) {
		return null;
	}

	
	/**
	 * Builds a new User on each call, copying id, Activities id, email, name and the admin and
	 * external flags from the injected user object.
	 */
	@Override
	public User getCurrentUser() {
		User userObj = new User();
		userObj.setUserId(this.user.getProfGUID());
		userObj.setActivitiesId(this.user.getActivitiesId());
		userObj.setEmail(this.user.getEmail());
		userObj.setName(this.user.getName());
		userObj.setAdmin(this.user.isAdmin());
		userObj.setExternal(this.user.isExternal());
		return userObj;
	}

	@Override
	public String getCurrentUserActivitiesId() {
		return this.user.getActivitiesId();
	}

	@Override
	public String getCurrentUserProfGUID() {
		return this.user.getProfGUID();
	}

	public boolean isAuthenticated() {
		return this.user.isAuthenticated();
	}
	
	public boolean isExternal() {
		return this.user.isExternal();
	}
	
}
