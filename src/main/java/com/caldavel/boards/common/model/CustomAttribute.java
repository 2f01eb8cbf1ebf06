/*
 * Pairs an AttributeType with a value of any type, held only in private fields.
 */
package com.caldavel.boards.common.model;

public class CustomAttribute {
	private AttributeType type;
	private Object value;
}
