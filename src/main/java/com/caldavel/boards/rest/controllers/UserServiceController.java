/*
 * Spring MVC controller under /users for typeahead search, current-user lookup, a session check,
 * logoff, metadata edits and a downloadable activity usage file. The service-backed endpoints read
 * the injected user service's response flags in a fixed order (not authenticated, not allowed, bad
 * request) and map them to 401, 403 and 400 before any payload is read. A missing payload becomes
 * 500. The session endpoints work on the servlet session directly. log and clsName are not
 * declared here, so they come from the base class.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.events.request.TypeAheadRequest;
import com.caldavel.boards.common.events.response.ActivityUserStatsResponse;
import com.caldavel.boards.common.events.response.TypeAheadResponse;
import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.common.model.TypeAheadPage;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.common.model.UserMetaData;
import com.caldavel.boards.core.services.UserServiceInterface;
import com.caldavel.boards.properties.PropertiesManager;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/users")
public class UserServiceController extends AbstractBaseServiceController implements UserServiceControllerInterface {

    @Autowired
    private UserServiceInterface userService;

    // This method executes the typeahead search for all users.
    @RequestMapping(method = RequestMethod.GET, value = "/search")
    public ResponseEntity<List<? extends TypeAheadEntry>> getTypeahead(
    		@RequestParam(value="type", required=false, defaultValue="user") String type,
    		@RequestParam(value="value", required=true) String value,
    		@RequestParam(value="page", required=false, defaultValue="1") int page,
    		@RequestParam(value="ps", required=false, defaultValue="10") int ps
    ) {

		String funcName = "getTypeahead";
    	// get the boards web properties
    	Properties appProperties = PropertiesManager.getAppProperties();
    	// The profile_search_ps property, when set, overrides the client's ps, which only serves
    	// as the default. E.g. ps=25 with the property "10" gives 10, and with the property absent
    	// it gives 25.
    	int pageSize = Integer.parseInt(appProperties.getProperty("profile_search_ps", String.valueOf(ps)));
    	log.logp(Level.FINE, clsName, funcName, "Typeahead Search: " + type+"|"+value+"|"+page+"|"+pageSize);
    	// The second constructor argument is passed as null. page goes through unchanged.
    	TypeAheadRequest searchRequest = new TypeAheadRequest(type, null, value, page, pageSize);

		// Get profiles from the service layer:
    	TypeAheadResponse getResponse = userService.getTypeahead(searchRequest);
		if (getResponse.isNotAuthenticated()) {
			return new ResponseEntity<List<? extends TypeAheadEntry>>(HttpStatus.UNAUTHORIZED);
		}
		if (getResponse.isNotAllowed()) {
			return new ResponseEntity<List<? extends TypeAheadEntry>>(HttpStatus.FORBIDDEN);
		}
		if (getResponse.isBadRequest()) {
			return new ResponseEntity<List<? extends TypeAheadEntry>>(HttpStatus.BAD_REQUEST);
		}
		TypeAheadPage result = getResponse.getPage(); 
		// A response that passes every flag check but carries no page is treated as a server
		// error.
		if (result == null) {
			// not found not expected
			return new ResponseEntity<List<? extends TypeAheadEntry>>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
		
		List<? extends TypeAheadEntry> options = result.getEntries();
		if (options == null) {
			// options is null in this branch, so the 500 goes out with a null body.
			return new ResponseEntity<List<? extends TypeAheadEntry>>(options, HttpStatus.INTERNAL_SERVER_ERROR);
		}

		return new ResponseEntity<List<? extends TypeAheadEntry>>(options, HttpStatus.OK);
    	
    }

	@Override
	@RequestMapping(method = RequestMethod.GET, value = "/current")
	public ResponseEntity<User> getCurrentUser() {
		String funcName = "getCurrentUser";

		User user = userService.getCurrentUser();
		// A user object without an id counts as not logged in and gets 403, not 401.
		if ((user == null) || (user.getUserId() == null)) {
			log.logp(Level.FINE, clsName, funcName, "Current User null - must login"); 
			return new ResponseEntity<User>(HttpStatus.FORBIDDEN);
		}
		return new ResponseEntity<User>(user, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/current/session")
	public ResponseEntity<Boolean> validateUserSession(HttpServletRequest request) {
		String funcName = "validateUserSession";
		// Valid means the client sent no session id or a still-valid one, and a session exists.
		// getSession(false) checks for a session without creating one.
		if (!isSessionInvalid(request) && (request.getSession(false) != null)) {
			return new ResponseEntity<Boolean>(true, HttpStatus.OK);
		}
		log.logp(Level.FINE, clsName, funcName, "User Session invalid"); 
		return new ResponseEntity<Boolean>(false, HttpStatus.FORBIDDEN);
	}

	private boolean isSessionInvalid(HttpServletRequest request) {
		// True only when the client sent a session id that the container no longer accepts. No id
		// at all gives false.
		return (request.getRequestedSessionId() != null) && !request.isRequestedSessionIdValid();
	}

	@RequestMapping(method = RequestMethod.GET, value = "/logoff")
	public ResponseEntity<String> logoffUser(HttpServletRequest request) {
		// getSession() creates a session when none exists, so logoff always has one to invalidate
		// and answers 200 even for a caller who was not logged in.
		HttpSession session = request.getSession();
    	session.invalidate();
		// Only the session's toString is used here, after invalidation, so no session attributes
		// are read.
		log.logp(Level.FINE, clsName, "logoffUser", "Invalidating current session :" + session); 
		return new ResponseEntity<String>("Goodbye.", HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/current/meta")
	public ResponseEntity<UserMetaData> editCurrentUserMetaData(@RequestBody UserMetaData userMetaData) throws Exception {
		// No flag mapping happens here, so exceptions from the service go to Spring's exception
		// handling.
		return new ResponseEntity<UserMetaData>(userService.editCurrentUserMetaData(userMetaData), HttpStatus.OK);
	}

	/**
	 * produces restricts this mapping to requests whose Accept header allows application/usage.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/activities-usage", produces = "application/usage")
	public ResponseEntity<byte[]> getActivityUserStats(HttpServletRequest request, HttpServletResponse response) {
		String funcName = "getActivityUserStats";
		
		ActivityUserStatsResponse userStatsResp = userService.getActivityUserStats();
		if (userStatsResp.isNotAuthenticated()) {
			return new ResponseEntity<byte[]>(HttpStatus.UNAUTHORIZED);
		}
		if (userStatsResp.isNotAllowed()) {
			return new ResponseEntity<byte[]>(HttpStatus.FORBIDDEN);
		}
		if (userStatsResp.isBadRequest()) {
			return new ResponseEntity<byte[]>(HttpStatus.BAD_REQUEST);
		}
		String userStats = userStatsResp.getStatsStr();
		if (userStats == null) {
			// not found not expected
			return new ResponseEntity<byte[]>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	    
        byte[] userStatsBytes;
		try {
			// getBytes with a charset name declares the checked UnsupportedEncodingException,
			// which is why the catch below is needed.
			userStatsBytes = userStats.getBytes("UTF-8");
		    final HttpHeaders headers = new HttpHeaders();
		    headers.setContentType(new MediaType("application", "usage"));
		    // attachment tells browsers to save the body as a file named activities.usage rather
		    // than show it.
		    headers.set("Content-Disposition", "attachment; filename=activities.usage");
		    // The length is the byte count, which is larger than the string length when multi-byte
		    // UTF-8 characters are present.
		    headers.setContentLength(userStatsBytes.length);
		    return new ResponseEntity<byte[]>(userStatsBytes, headers, HttpStatus.OK);
		} catch (UnsupportedEncodingException e) {
			log.logp(Level.SEVERE, clsName, funcName, "Error converting usage statistics to bytes");
			return new ResponseEntity<byte[]>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
        
	}

	
}
