/*
 * Spring MVC contract for /users. It offers a people typeahead search, the current user and a
 * check of their session, metadata updates, log-off, and a download of usage statistics.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.common.model.UserMetaData;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/users")
public interface UserServiceControllerInterface {

	/**
	 * type and value are both required, and value reaches the method as name. Paging defaults to
	 * page 1 with 10 entries per page.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/search")
	public ResponseEntity<List<? extends TypeAheadEntry>> getTypeahead(@RequestParam(value = "type") final String type, @RequestParam(value = "value") final String name,
			@RequestParam(value = "page", required = false, defaultValue = "1") int pageNo, @RequestParam(value = "ps", required = false, defaultValue = "10") int pageSize);

	@RequestMapping(method = RequestMethod.GET, value = "/current")
	public ResponseEntity<User> getCurrentUser();
	
	@RequestMapping(method = RequestMethod.GET, value = "/current/session")
	public ResponseEntity<Boolean> validateUserSession(final HttpServletRequest req);

	/**
	 * UserMetaData has no annotation, so it is bound from request parameters rather than from a
	 * JSON body.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/current/meta")
	public ResponseEntity<UserMetaData> editCurrentUserMetaData(UserMetaData metaData) throws Exception;
	
	/**
	 * Log-off is reached with GET and receives the raw servlet request.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/logoff")
	public ResponseEntity<String> logoffUser(final HttpServletRequest req);
	
	/**
	 * produces limits this mapping to requests whose Accept header allows application/usage. The
	 * method gets the raw response as well and returns the payload as bytes.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/activities-usage", produces="application/usage")
	public ResponseEntity<byte[]> getActivityUserStats(HttpServletRequest request, HttpServletResponse response);
	
}
