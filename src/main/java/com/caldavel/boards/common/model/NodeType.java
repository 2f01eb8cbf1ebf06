package com.caldavel.boards.common.model;

//Used to store what type of Node this is. Currently just holds the Default.
public class NodeType extends TypeDefinition {

}
