/*
 * Tests how NodeHelper classifies edit bodies parsed from JSON, where its long-description
 * threshold lies, and how at-mention markup in a description is expanded into link text. The
 * mention cases cover names holding a percent-encoded sign and a bare percent sign.
 */
package com.caldavel.boards.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;

/** How an edit's JSON body is classified: the changed properties decide the privilege asked for and what the update does. */
public class NodeHelperTest {

	/**
	 * Parses with a plain Jackson 1 ObjectMapper, so any field absent from the JSON keeps the
	 * value a new Node holds.
	 */
	private static Node edit(String json) throws Exception {
		return new ObjectMapper().readValue(json, Node.class);
	}

	@Test
	public void editKinds() throws Exception {
		Node completing = edit("{\"id\":\"c\",\"completed\":1,\"assignedToUsers\":[]}");
		assertTrue(NodeHelper.isCompletedStatusChanged(completing) && NodeHelper.isAssignedChanged(completing));
		assertFalse("completing or assigning alone is no update", NodeHelper.isUpdateAction(completing));

		// A position on its own is a move; adding parentId makes the edit a change of list, which
		// counts as an update but not as a board move.
		assertTrue(NodeHelper.isOnlyMoved(edit("{\"id\":\"c\",\"position\":3}")));
		Node toOtherList = edit("{\"id\":\"c\",\"position\":3,\"parentId\":\"l\"}");
		assertFalse(NodeHelper.isOnlyMoved(toOtherList));
		assertTrue(NodeHelper.isUpdateAction(toOtherList));
		assertFalse(NodeHelper.isMovingBoard(toOtherList));
		// A boardId counts as a board move only when the node also has an id.
		assertTrue(NodeHelper.isMovingBoard(edit("{\"id\":\"c\",\"boardId\":\"b\"}")));
		assertFalse("a new node is never a board move", NodeHelper.isMovingBoard(edit("{\"boardId\":\"b\"}")));

		// activitiesMeta counts only when it is the sole change; once a name is added alongside
		// it, the check is false.
		assertTrue(NodeHelper.isActivitiesMetaChanged(edit("{\"id\":\"b\",\"activitiesMeta\":{\"following\":1}}")));
		assertFalse(NodeHelper.isActivitiesMetaChanged(edit("{\"id\":\"b\",\"name\":\"n\",\"activitiesMeta\":{\"following\":1}}")));
		assertFalse("a node cannot be its own parent", NodeHelper.isValid(edit("{\"id\":\"c\",\"parentId\":\"c\"}")));
	}

	@Test
	public void longDescriptionAboveThresholdOrStoredElsewhere() throws Exception {
		// A string of exactly LONG_DESC_THRESHOLD characters is not long; one more character makes
		// it long, so the bound is exclusive.
		String limit = new String(new char[NodeHelper.LONG_DESC_THRESHOLD]).replace('\0', 'x');
		assertFalse(NodeHelper.isLongDescription(edit("{\"description\":\"" + limit + "\"}")));
		assertTrue(NodeHelper.isLongDescription(edit("{\"description\":\"" + limit + "y\"}")));
		Node stored = edit("{\"description\":\"short\"}");
		// A descRefId makes the description long whatever its own length.
		stored.setDescRefId("ref");
		assertTrue(NodeHelper.isLongDescription(stored));
	}

	/**
	 * Expands one mention with an empty user map and returns the resulting description.
	 */
	private static String expanded(String name) {
		Node node = new Node();
		node.setMention(1);
		node.setDescription("see @{{b1|@" + name + "}}");
		NodeHelper.expandAtMentions(node, new HashMap<String, User>(), "/profiles");
		return node.getDescription();
	}

	@Test
	public void mentionNameWithADollarSignIsExpandedAsWritten() {
		// %24 in the markup is decoded, so the link text shows a literal $.
		assertTrue(expanded("US%24 5").contains(">@US$ 5</a>"));
	}

	@Test
	public void mentionNameWithALonePercentSignIsExpandedAsWritten() {
		// A % that is not followed by two hex digits is kept as written instead of failing the
		// decode.
		assertTrue(expanded("100%").contains(">@100%</a>"));
	}
}
