/*
 * To-do service contract with one method that turns a GetToDosRequest into a GetToDosResponse.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.events.request.GetToDosRequest;
import com.caldavel.boards.common.events.response.GetToDosResponse;

public interface ToDosServiceInterface extends ServiceInterface {

	public GetToDosResponse getToDos(GetToDosRequest getToDosRequest);
	
}
