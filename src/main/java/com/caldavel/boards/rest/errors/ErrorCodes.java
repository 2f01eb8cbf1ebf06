/*
 * Defines the string codes sent with HTTP error responses, grouped by area: licensing, boards,
 * nodes, configuration, licence updates and board members. Each code is a five-digit, zero-padded
 * string, and most groups start at a multiple of ten, leaving unused numbers between them.
 */
package com.caldavel.boards.rest.errors;

/**
 * standard error codes returned when a HTTP error occurs that is covered by one of these codes
 * 
 */
public class ErrorCodes {
    /**
     * Codes are strings rather than integers, so the leading zeros are part of each value.
     */
    public static String NOT_LICENSED = "00001";
    
    public static String BOARD_NOT_FOUND = "00002";
    public static String BOARD_POLL_BAD_REQUEST = "00003";
    public static String BOARD_POLL_NOT_ALLOWED = "00004";
    public static String BOARD_TRASH_BAD_REQUEST = "00005";
    public static String BOARD_TRASH_NOT_ALLOWED = "00006";
    
    public static String NODE_NOT_FOUND = "00010";
    public static String NODE_ACCESS_NOT_ALLOWED = "00011";
    public static String NODE_CREATE_BAD_REQUEST = "00012";
    public static String NODE_CREATE_NOT_ALLOWED = "00013";
    public static String NODE_EDIT_BAD_REQUEST = "00014";
    public static String NODE_EDIT_NOT_ALLOWED = "00015";
    public static String NODE_ARCHIVE_BAD_REQUEST = "00016";
    public static String NODE_ARCHIVE_NOT_ALLOWED = "00017";
    
    public static String CONFIG_ACCESS_NOT_ALLOWED = "00020";
    public static String CONFIG_EDIT_NOT_ALLOWED = "00021";
    public static String CONFIG_EDIT_BAD_REQUEST = "00022";
    public static String ADMIN_CONFIG_EDIT_NOT_ALLOWED = "00023";
    
    /**
     * This code follows straight on from the configuration codes instead of starting its own block
     * of ten.
     */
    public static String LICENCE_UPDATE_BAD_REQUEST = "00024";
    
    public static String BOARD_MEMBERS_ACCESS_BAD_REQUEST = "00030";
    public static String BOARD_MEMBERS_ACCESS_NOT_ALLOWED = "00031";
    
}
