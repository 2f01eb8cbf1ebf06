/*
 * Serves user-related requests: typeahead search over users, communities or registry groups,
 * loading and editing the current user's metadata, and a statistics report on active activity
 * profiles. Each method reads from the injected DAOs and wraps the result in a response object, or
 * returns a bad-request response when the DAO yields nothing usable. The statistics report pairs a
 * readable line with a reversed, Base64-encoded, re-reversed copy of a labelled version of that
 * line.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.events.request.TypeAheadRequest;
import com.caldavel.boards.common.events.response.ActivityUserStatsResponse;
import com.caldavel.boards.common.events.response.TypeAheadResponse;
import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.common.model.TypeAheadPage;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.common.model.UserMetaData;
import com.caldavel.boards.data.dao.MemberProfileDao;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.dao.UserMetaDao;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserService extends AbstractBaseService implements UserServiceInterface{

	@Autowired
	UserDao userDao;
	
	@Autowired
	UserMetaDao userMetaDao;
	
	@Autowired
	MemberProfileDao memberProfileDao;
	
	private static final String TYPE_USER = "user";
	private static final String TYPE_COMMUNITY = "community";
	private static final String TYPE_GROUP = "group";
	
	@Override
	public TypeAheadResponse getTypeahead(TypeAheadRequest typeaheadRequest) {
		String funcName="getTypeahead";
		List<? extends TypeAheadEntry> typeAheads=null;
		
		String type = typeaheadRequest.getType();
		String search = typeaheadRequest.getValue();
		int page = typeaheadRequest.getPage();
		int ps = typeaheadRequest.getPs();
		
		log.logp(Level.FINE, clsName, funcName, "Typeahead Search: " + type + "|" + search + "|"+page+"|"+ps);
		
		// Only these three type strings select a query. Any other type, including null, leaves
		// typeAheads null and so yields a bad-request response. Only user searches are narrowed by
		// board id.
		if (TYPE_USER.equals(type)) {
			String boardId = typeaheadRequest.getBoardId();
			typeAheads = userDao.getUsersBySearchString(search, page, ps, boardId);
		} else if (TYPE_COMMUNITY.equals(type)) {
			typeAheads = userDao.getCommunitiesBySearchString(search, page, ps);
		} else if (TYPE_GROUP.equals(type)) {
			typeAheads = userDao.getRegistryGroupsBySearchString(search, page, ps);
		}
		log.logp(Level.FINE, clsName, funcName, "Typeaheads found: " + typeAheads);
		
		// An empty result list is not null, so it still produces a normal page response.
		if (typeAheads == null) {
			return TypeAheadResponse.createBadRequestResponse();
		}
		return new TypeAheadResponse(new TypeAheadPage((List) typeAheads, page, ps, -1));				
	}
	
	public User getCurrentUser() {
		User u = userDao.getCurrentUser();
		// Metadata is fetched by the user's id and set on the same User object that is returned.
		UserMetaData um = userMetaDao.getUserMetaData(u.getUserId());
		u.setUserMeta(um);
		return u;
	}

	public UserMetaData editCurrentUserMetaData(UserMetaData metaData) throws Exception {
		User u = userDao.getCurrentUser();
		// The new metadata is attached to the current user before saving, so the DAO receives the
		// user and its metadata together. The returned metadata is whatever the DAO reports back.
		u.setUserMeta(metaData);
		return userMetaDao.editUserMetaData(u);
		
	}
	
	private String ENCODING = "UTF-8";
	
	private String reverse(String toRev)
	{
		StringBuilder rev = new StringBuilder(toRev);
		return rev.reverse().toString();
	}
	
	private String encode(String toEnc)
	{
		try {
			// Base64 of the UTF-8 bytes, turned back into a String. On an encoding failure the
			// caller gets an empty string instead of an exception.
			return new String (Base64.encodeBase64(toEnc.getBytes(ENCODING)),ENCODING);
		} catch (UnsupportedEncodingException e) {
			log.logp(Level.SEVERE, clsName, "encode", "Error encoding Activity User statistics");
			return "";
		}
	}
	
	public ActivityUserStatsResponse getActivityUserStats() {
		String funcName="getActivityUserStats";
		
		Integer numACP = memberProfileDao.getNumActiveActivityProfiles();
		log.logp(Level.FINE, clsName, funcName, "Num Active Activity profiles found: " + numACP);
		
		// A null count means no statistics could be read, so no report is built.
		if (numACP == null) {
			return ActivityUserStatsResponse.createBadRequestResponse();
		}

		String statsStr = "Number of active user profiles in Activities: " + numACP;
		String toEncode = "Kudos Licence Statistics - " + statsStr;
		// reverse, Base64-encode and reverse again to obscure the encoded text
		String encoded = reverse(encode(reverse(toEncode)));  
		
		// With a count of 5 the first line ends in ': 5', and the second line carries the encoded
		// form of the labelled text.
		String finalStr = statsStr + "\n" + encoded;
		return new ActivityUserStatsResponse(finalStr);
	}
}
