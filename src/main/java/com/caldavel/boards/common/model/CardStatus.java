/*
 * Adds nothing of its own to TypeDefinition and only names a distinct subtype of it.
 */
package com.caldavel.boards.common.model;

public class CardStatus extends TypeDefinition {

}
