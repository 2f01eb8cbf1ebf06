/*
 * Gives every subclass a logger and a simple class name, both taken from its runtime class.
 */
package com.caldavel.boards.rest.controllers;

import java.util.logging.Logger;

/**
 * Abstract class to handle logger variables
 *
 */
public abstract class AbstractBaseServiceController {

	protected final String clsName = this.getClass().getSimpleName();
	protected final Logger log = Logger.getLogger(this.getClass().getName());

}
