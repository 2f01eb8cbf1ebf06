/*
 * Rejects with a bodiless 403 any request whose user holds Everyone but none of Reader, Writer or
 * Admin. All other requests pass down the chain.
 */
package com.caldavel.boards.rest.filters;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Filter that rejects with 403 any user who only has the Everyone role
 * and none of the Reader, Writer or Admin roles.
 */
@Component
public class AuthFilter extends OncePerRequestFilter {

	protected final String clsName = this.getClass().getSimpleName();
	protected final Logger log = Logger.getLogger(this.getClass().getName());

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
		String funcName = "doFilterInternal";
        // Role checks are answered by the container's isUserInRole for the authenticated
        // principal.
        boolean isEveryone = request.isUserInRole("Everyone");
        boolean isReader = request.isUserInRole("Reader");
        boolean isWriter = request.isUserInRole("Writer");
        boolean isAdmin = request.isUserInRole("Admin");
        // A user holding none of the four roles passes, because isEveryone is false. Only
        // Everyone-alone is blocked.
        if (isEveryone && !isReader && !isWriter && !isAdmin) {
			log.logp(Level.FINE, clsName, funcName, "isEveryone:" + isEveryone + " isReader:" + isReader + " isWriter:" + isWriter + " isAdmin:" + isAdmin);
            // Returning without calling the chain stops later filters and the target from running.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN); 
            return;
        }
        filterChain.doFilter(request, response);
	}
}
