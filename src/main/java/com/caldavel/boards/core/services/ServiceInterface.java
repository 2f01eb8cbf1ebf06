/*
 * Empty marker interface that the service interfaces extend as a shared supertype.
 */
package com.caldavel.boards.core.services;

public interface ServiceInterface {

}
