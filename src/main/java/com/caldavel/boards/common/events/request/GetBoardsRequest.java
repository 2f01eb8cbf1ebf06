package com.caldavel.boards.common.events.request;

public class GetBoardsRequest extends RestRequest
{
	private String type;
	private Boolean template;
	private String id;
	private Boolean deleted;

	/**
	 * @param type the board group: pinned, community, categories, my, public or all
	 * @param template true for templates
	 * @param id the community id (type community)
	 * @param deleted null for all boards, else deleted or not deleted boards only
	 */
	public GetBoardsRequest(String type, Boolean template, String id, Boolean deleted)
	{
		this.type = type;
		this.template = template;
		this.id = id;
		this.deleted = deleted;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * A null template flag reads as false; getDeleted keeps its null, since there null means all
	 * boards.
	 */
	public boolean isTemplate()
	{
		return Boolean.TRUE.equals(template);
	}

	public String getId()
	{
		return id;
	}

	public Boolean getDeleted()
	{
		return deleted;
	}
}
