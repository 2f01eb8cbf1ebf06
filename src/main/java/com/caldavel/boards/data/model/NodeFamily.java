package com.caldavel.boards.data.model;

/**
 * The different node family types
 * Family is a field in the node table that is a numeric that can be used to optimise retrieving nodes
 * E.g. a field node is a child of a board (top level) node
 */
public enum NodeFamily{
	/**
	 * The stored number comes from getValue, not ordinal(), so reordering the constants is
	 * harmless, but changing a number is not.
	 */
	BOARD(0), OTHER(1), FIELD(2);

	private Number value;

	private NodeFamily(Number value) {
		setValue(value);
	}

	private void setValue(Number value) {
		this.value = value;
	}
	public Number getValue() {
		return value;
	}
}
