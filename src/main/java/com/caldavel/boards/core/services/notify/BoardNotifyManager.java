/*
 * Holds waiting asynchronous servlet requests per board and answers them when a change message for
 * that board arrives. Clients register an AsyncContext with addBoardSession, and a timeout or
 * error on it removes and completes it. notifyBoardSession serialises the message's NodeCollection
 * to JSON once, writes it to every waiting context of that board, completes each one and empties
 * the board's list. Each registered context therefore receives at most one notification and must
 * be registered again for the next change. The board map is static, and each per-board list is
 * guarded by synchronizing on the list itself.
 */
package com.caldavel.boards.core.services.notify;

import com.caldavel.boards.common.model.NodeCollection;
import com.caldavel.boards.common.spring.SpringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletResponse;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy
public class BoardNotifyManager implements BoardNotifyManagerInterface {
	
	protected final String clsName = getClass().getSimpleName();
	protected final Logger log = Logger.getLogger(getClass().getName());
	
	/**
	 * Static, so all instances share one registry. The concurrent map handles creation of
	 * per-board lists, but the lists are plain ArrayLists and need the synchronized blocks below.
	 */
	private static ConcurrentHashMap<String,List<AsyncContext>> contextsByBoardId = new ConcurrentHashMap<String,List<AsyncContext>>();

	@Override
	public void addBoardSession(final String boardId, AsyncContext context) {
		listenForAsyncEvents(boardId, context);
		List<AsyncContext> contexts = new ArrayList<AsyncContext>();
		// putIfAbsent keeps one list per board when two requests register at once. If another
		// thread stored a list first, that list is used and the fresh one is discarded.
		List<AsyncContext> tmpContexts = contextsByBoardId.putIfAbsent(boardId, contexts);
		if (tmpContexts != null) {
			contexts = tmpContexts;
		}
		synchronized(contexts) {
			contexts.add(context);
		}
	}
	
	private void listenForAsyncEvents(final String boardId, final AsyncContext context) {
		context.addListener(new AsyncListener() {

			@Override
			public void onComplete(AsyncEvent event) {
			}

			@Override
			public void onTimeout(AsyncEvent event) {
				removeBoardSession(boardId, context);
			}

			@Override
			public void onError(AsyncEvent event) {
				log.finest("onError called: " + event.toString());
				removeBoardSession(boardId, context);
			}

			@Override
			public void onStartAsync(AsyncEvent event) {
			}
        });
	}

	@Override
	public boolean removeBoardSession(String boardId, AsyncContext context) {
		boolean success = false;
		List<AsyncContext> contexts = contextsByBoardId.get(boardId);
		if (contexts != null) {
			synchronized(contexts) {
				success = contexts.remove(context); 
			}
		}
		// Completed whether or not the context was found in the list.
		context.complete();
		return success; 
	}

	@Override
	public void notifyBoardSession(ObjectMessage objMsg) {
		String funcName = "notifyBoardSession";
		
		try {
			final String boardId = objMsg.getStringProperty("boardId");
			// Messages without a boardId property are ignored.
			if (boardId != null) {
				NodeCollection nodeCollection = (NodeCollection) objMsg.getObject();
				log.logp(Level.FINE, clsName, funcName, "Notifying Board of changes: " + boardId + " | " + nodeCollection);
				
				List<AsyncContext> contexts = contextsByBoardId.get(boardId);
				if (contexts != null) {
					log.logp(Level.FINE, clsName, funcName, "Notifying BoardId | # of sessions: " + boardId + " | " + contexts.size());
					
					String jsonStr = null;
					try {
						jsonStr = SpringUtils.getJSONFromObject(nodeCollection);
					} catch (JsonGenerationException e) {
						log.logp(Level.SEVERE, clsName, funcName, "Error converting NodeCollection to String. JsonGenerationException:" + e.getLocalizedMessage(),e);
					} catch (JsonMappingException e) {
						log.logp(Level.SEVERE, clsName, funcName, "Error converting NodeCollection to String. JsonMappingException:" + e.getLocalizedMessage(),e);
					} catch (IOException e) {
						log.logp(Level.SEVERE, clsName, funcName, "Error converting NodeCollection to String. IOException:" + e.getLocalizedMessage(),e);
					}
					// If serialisation failed, the waiting contexts are left in place and stay
					// open until a later notification or their timeout.
					if (jsonStr != null) {
						final String json = jsonStr;
	
						synchronized(contexts) {
							// loop through all waiting AsyncContexts to notify the clients, then drop them
							Iterator<AsyncContext> iter = contexts.iterator();
						    while (iter.hasNext()) {
						    	final AsyncContext context = iter.next();
						    	// Writing runs on a container thread through start, so the
						    	// notifying thread does not wait on each client. The one JSON
						    	// string is shared rather than rebuilt per client.
						    	context.start(new Runnable() {
						            @Override
						            public void run() {
						          		ServletResponse response = context.getResponse();
						        		response.setCharacterEncoding("UTF-8");
						        		response.setContentType("application/json;charset=UTF-8");
						        		try {
						        			PrintWriter out = response.getWriter();
						        			out.print(json);
						            		out.flush();
						            		
						        		} catch (IOException e) {
						        			log.logp(Level.SEVERE, clsName, funcName, "IOException.  Error writing Node JSON for boardId: "+boardId);
						        		} finally {
						        			// Completing in finally ends the response even after a
						        			// write error.
						        			context.complete();
						        		}
						            }
						        });
						    }
						    // Notified contexts are dropped here rather than through the listener,
						    // because onComplete does nothing.
						    contexts.clear();
						}
					}				
				}
			}
		} catch (JMSException e) {
			log.logp(Level.SEVERE, clsName, funcName, "JMSException:" + e.getLocalizedMessage(),e);
		}
	}
}
