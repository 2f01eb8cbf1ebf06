/*
 * Declares one update of a node's mentions from a set of profile GUIDs.
 */
package com.caldavel.boards.data.dao;

import java.util.Set;

public interface MentionsDao {
	public void updateMentions( final String nodeID,  final Set<String> profileGuids);
}
