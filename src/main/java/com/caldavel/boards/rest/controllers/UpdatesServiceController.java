/*
 * Answers long-poll GET requests under /updates/ for changes to a board's nodes, using the last
 * URI path segment as the board id. When a lastUpdated query parameter is present, it asks the
 * node service for changes since that value. A non-empty result is written straight back as JSON,
 * and the service's error flags become 400, 403 or 401. With no parameter or no changes, the
 * request is switched to async mode and its AsyncContext is handed to the board notify manager
 * under the board id, leaving the response open. doGet relies on init having looked up both
 * services.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.events.request.GetChangesRequest;
import com.caldavel.boards.common.events.response.GetChangesResponse;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.NodeCollection;
import com.caldavel.boards.common.spring.SpringApplicationContext;
import com.caldavel.boards.common.spring.SpringUtils;
import com.caldavel.boards.core.services.NodeServiceInterface;
import com.caldavel.boards.core.services.notify.BoardNotifyManagerInterface;
import com.caldavel.boards.rest.errors.ErrorCodes;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WebServlet that allows for long-polling support of server-side for changes
 *  to a Board's Nodes
 *
 */

@WebServlet(urlPatterns = { "/updates/*" }, asyncSupported = true)
public class UpdatesServiceController extends HttpServlet {

	private static final long serialVersionUID = 1L;

	// Used as the source-class argument in every logp call here.
	protected final String clsName = this.getClass().getSimpleName();
	protected final Logger log = Logger.getLogger(this.getClass().getName());

	// Both services are fetched once in init and only read in doGet afterwards.
	private BoardNotifyManagerInterface boardNotifyManager;
	private NodeServiceInterface nodeService;

	public UpdatesServiceController() {
        super();
    }

	@Override
	public void init() throws ServletException {
		super.init();
		// The container creates this servlet through @WebServlet, so the beans are pulled from the
		// Spring context instead of being injected.
		nodeService = SpringApplicationContext.getBean(NodeServiceInterface.class);
		boardNotifyManager = SpringApplicationContext.getBean(BoardNotifyManagerInterface.class);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String funcName = "doGet";
		// Becomes true only once a non-empty node list has been turned into JSON, and that skips
		// the async registration below.
		boolean foundChanges = false;
		
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json;charset=UTF-8");

		// the board id is the last segment of the request URI
        String reqURI = request.getRequestURI();
        // Everything after the last slash is taken, e.g. "/app/updates/42" gives board id "42".
        String boardId = reqURI.substring(reqURI.lastIndexOf("/") + 1);

        //Check for ?lastUpdated query parameter.
		String lastUpdatedStr = request.getParameter("lastUpdated");
        if (lastUpdatedStr != null) {
            long lastUpdated = Long.parseLong(lastUpdatedStr);
        	GetChangesRequest getChangesRequest = new GetChangesRequest(boardId, lastUpdated);
			// Call node service to get changes from the "lastUpdated" timestamp provided...
			GetChangesResponse resp = nodeService.getChanges(getChangesRequest);
			// The flags are checked in a fixed order (bad request, then not allowed, then not
			// authenticated), so only the first one that matches sets the status.
			if (resp.isBadRequest()) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				response.setHeader("Warning", ErrorCodes.BOARD_POLL_BAD_REQUEST);
				return;
			}
			if (resp.isNotAllowed()) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				response.setHeader("Warning", ErrorCodes.BOARD_POLL_NOT_ALLOWED);
				return;
			}
			if (resp.isNotAuthenticated()) {
				// Unlike the 400 and 403 cases, the 401 puts the service message in the body
				// rather than a Warning header.
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED); 
				PrintWriter out = response.getWriter();
				out.print(resp.getMessage());
				out.flush();
				return;
			}
			NodeCollection changes = resp.getChanges();
			// A null collection, a null list and an empty list all fall through to the async path.
			if (changes != null) {
				List<Node> nodes = changes.getNodes();
				
				if ((nodes != null) && (nodes.size() > 0)) {
					String jsonStr = SpringUtils.getJSONFromObject(changes);
					foundChanges = true;

					// Print out the JSON payload
					try {
						PrintWriter out = response.getWriter();
						out.print(jsonStr);
						out.flush();
						// Returning here completes the request normally without parking it with
						// the notify manager.
						return;
					} catch (IOException e) {
						log.logp(Level.SEVERE, clsName, funcName, "IOException.  Error writing Node JSON for boardId: " + boardId);
						//TODO: Cleanup resources etc.?
					}

				}
			}
		}

		if (!foundChanges) {
			// Start asynchronously and pass the async context created to BoardNotifyManager
			// for caching... 
			AsyncContext context = request.startAsync(request, response);
			// The board id is the key, so a later notification for that board can reach this
			// parked request.
			boardNotifyManager.addBoardSession(boardId, context);
		}
	}
}
