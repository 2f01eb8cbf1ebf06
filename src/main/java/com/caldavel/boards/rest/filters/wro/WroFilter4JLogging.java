/*
 * Extends the wro4j WroFilter so that a failure while serving resources is logged at SEVERE and
 * the request then continues down the filter chain.
 */
package com.caldavel.boards.rest.filters.wro;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletResponse;

import ro.isdc.wro.config.Context;
import ro.isdc.wro.http.WroFilter;

/**
 * Extend {@link WroFilter} so that we can provide Logging of exceptions.
 */
public class WroFilter4JLogging extends WroFilter implements Filter {

	protected final String clsName = this.getClass().getSimpleName();
	protected final Logger log = Logger.getLogger(this.getClass().getName());

	@Override
	protected void onException(Exception e, HttpServletResponse response, FilterChain chain) {
		String funcName = "wroFilter";
		log.logp(Level.SEVERE, clsName, funcName, "Exception occurred while providing resources:", e);
		try {
			// let it proceed
			log.logp(Level.FINE, clsName, funcName, "Cannot process. Proceeding with chain execution.");
			// The request is not a parameter of this method, so it is taken from the current wro4j
			// Context. A failure in the rest of the chain is only logged at FINE and then dropped.
			chain.doFilter(Context.get().getRequest(), response);
		} catch (Exception ex) {
			log.logp(Level.FINE, clsName, funcName, "Error while chaining the request", ex);
		}
	}
	
}
