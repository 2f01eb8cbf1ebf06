/*
 * Checks that Node.compareTo stays antisymmetric when only one of the two nodes has a position,
 * and that a child whose data type is null can still be added and removed.
 */
package com.caldavel.boards.common.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Node order and the type lists of a node's children. */
public class NodeTest {

	@Test
	public void nodeWithoutPositionSortsOneWay() {
		Node placed = new Node(), unplaced = new Node();
		placed.setPosition(1);
		assertEquals(-Integer.signum(placed.compareTo(unplaced)), Integer.signum(unplaced.compareTo(placed)));
	}

	@Test
	public void childWithoutDataTypeIsAddedAndRemoved() {
		Node parent = new Node(), child = new Node();
		child.setDataType(null);
		parent.addChildNode(child);
		assertEquals(1, parent.getChildNodes().size());
		parent.removeChildNode(child);
		assertEquals(0, parent.getChildNodes().size());
	}
}
