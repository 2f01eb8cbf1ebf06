/*
 * Contract for registering, removing and notifying waiting asynchronous requests grouped by board
 * id.
 */
package com.caldavel.boards.core.services.notify;

import javax.jms.ObjectMessage;
import javax.servlet.AsyncContext;

public interface BoardNotifyManagerInterface {

	public void addBoardSession(String boardId, AsyncContext context);
	
	public boolean removeBoardSession(String boardId, AsyncContext context);
	
	public void notifyBoardSession(ObjectMessage objMsg);
}
