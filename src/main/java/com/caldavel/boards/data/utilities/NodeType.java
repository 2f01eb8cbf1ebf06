/*
 * Integer codes for the kinds of node, one constant per kind, from comment through explicit
 * community activity.
 */
package com.caldavel.boards.data.utilities;

public final class NodeType {

    public static final int COMMENT = 0;
    public static final int EMAIL = 1;
    public static final int ENTRY = 2;
    public static final int FILE = 3;
    public static final int REPLY = 4;
    public static final int SECTION = 5;
    public static final int TASK = 6;
    public static final int ACTIVITY = 7;
    public static final int FIELD = 8;
    public static final int ACTIVITY_TEMPLATE = 9;
    public static final int COMMUNITY_ACTIVITY = 10;
    public static final int COMMUNITY_ACTIVITY_EXPLICIT = 11;
}
