/*
 * Gives each subclass service a logger and its class name for logp calls.
 */
package com.caldavel.boards.core.services;

import java.util.logging.Logger;

public abstract class AbstractBaseService {
	protected final String clsName = getClass().getSimpleName();
	protected final Logger log = Logger.getLogger(getClass().getName());

}
