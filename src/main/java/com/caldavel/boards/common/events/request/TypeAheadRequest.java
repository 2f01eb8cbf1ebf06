package com.caldavel.boards.common.events.request;

import com.caldavel.boards.common.enums.Role;

/**
 * A search request. Callers use the slots as follows: value is the search term;
 * type is the search type (user, community, group, a file type), the file id of a
 * single file, or the template flag of a board search; category is the community id
 * of a file search.
 */
public class TypeAheadRequest extends RestRequest
{
	private String type;
	private String category;
	private String value;
	private int page;
	private int ps;
	private Role role;

	public TypeAheadRequest(String type, String category, String value, int page, int ps)
	{
		// Passes a null role, which the main constructor turns into READER.
		this(type, category, value, page, ps, null);
	}

	/**
	 * @param role the minimum role on the boards searched; "" for any role,
	 *            reader when unknown
	 */
	public TypeAheadRequest(String type, String category, String value, int page, int ps, String role)
	{
		this.type = type;
		this.category = category;
		this.value = value;
		// page and ps are stored unchecked; zero or negative values pass through.
		this.page = page;
		this.ps = ps;
		// A null or unknown role string, or a role with no level, becomes READER, so getRole never
		// returns null.
		Role r = Role.getRoleByRoleStr(role);
		this.role = (r == null || r.getLevel() == null) ? Role.READER : r;
	}

	public String getType()
	{
		return type;
	}

	public String getCategory()
	{
		return category;
	}

	public String getValue()
	{
		return value;
	}

	public int getPage()
	{
		return page;
	}

	public int getPs()
	{
		return ps;
	}

	public Role getRole()
	{
		return role;
	}

	/** No caller limits a search to a board yet. */
	public String getBoardId()
	{
		return null;
	}
}
