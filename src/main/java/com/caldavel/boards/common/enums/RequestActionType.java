/*
 * Names the kinds of action a request can perform on an item.
 */
package com.caldavel.boards.common.enums;

public enum RequestActionType
{
	CREATE, RETRIEVE, UPDATE, DELETE, COMPLETE, COMPLETE_ASSIGNMENT
}
