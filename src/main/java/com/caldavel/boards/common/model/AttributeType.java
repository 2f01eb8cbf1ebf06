package com.caldavel.boards.common.model;

/**
 * Adds no members to TypeDefinition and declares no serialVersionUID, hence the suppressed serial
 * warning.
 */
@SuppressWarnings("serial")
public class AttributeType extends TypeDefinition
{
	
}
