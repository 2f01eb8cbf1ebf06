package com.caldavel.boards.version;

/**
 * Version information for server
 * 
 */
public class BoardsVersionInfo {
    /**
     * This is held as eight-digit yyyyMMdd text, and nothing here parses it.
     */
    public static final String releaseDate = "20220818";
}
