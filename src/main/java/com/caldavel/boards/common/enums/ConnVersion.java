/*
 * Maps connection releases to a schema number and an ordering sequence. It resolves a raw schema
 * number to the newest release it satisfies and compares releases by sequence.
 */
package com.caldavel.boards.common.enums;

public enum ConnVersion
{
	C6("6.0", 98, 5), C55("5.5", 94, 4), C5("5.0", 69, 3), C45("4.5", 56, 2), C4("4.0", 53, 1), C3("3.0", 38, 0);
	
	private String release;
	private int schema;
	private int sequence;
	
	private ConnVersion(String release, int schema, int sequence)
	{
		this.release = release;
		this.schema = schema;
		this.sequence = sequence;
	}

	public String getRelease()
	{
		return release;
	}

	public int getSchema()
	{
		return schema;
	}

	public int getSequence()
	{
		return sequence;
	}

	/**
	 * Constants are declared newest first, so the first one whose schema is at or below the input
	 * wins. For example, 60 gives C45 (56) and 98 or more gives C6, while null or anything below
	 * 38 gives null.
	 */
	public static ConnVersion getVersion(Number schema)
	{
		for(ConnVersion v : values())
		{
			if (schema != null && schema.intValue() >= v.getSchema())
				return v;
		}
		
		return null;
	}
	
	public boolean gte(ConnVersion version)
	{
		if (this.getSequence() >= version.getSequence())
			return true;
		else 
			return false;
	}

	public boolean lte(ConnVersion version)
	{
		if (this.getSequence() <= version.getSequence())
			return true;
		else 
			return false;
	}
}
