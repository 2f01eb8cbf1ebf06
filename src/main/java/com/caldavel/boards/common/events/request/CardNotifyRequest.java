/*
 * Pairs a card id with the users to notify about it. The list is kept by reference, so later
 * changes the caller makes to it show through.
 */
package com.caldavel.boards.common.events.request;

import com.caldavel.boards.common.model.User;

import java.util.List;

public class CardNotifyRequest extends RestRequest 
{
	private String cardId;
	private List<User> users;
	
	public CardNotifyRequest(String cardId, List<User> users)
	{
		this.cardId = cardId;
		this.users = users;
	}

	public String getCardId()
	{
		return cardId;
	}

	public List<User> getUsers()
	{
		return users;
	}
}
