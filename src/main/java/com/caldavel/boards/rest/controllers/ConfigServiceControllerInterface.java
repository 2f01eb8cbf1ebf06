/*
 * Spring MVC contract for /config. It covers reading and updating the boards configuration,
 * uploading a licence file, posting admin settings, and reading or setting credentials. Each
 * payload is bound in a different way, so the annotation on each parameter decides what request
 * format a client must send.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.model.AdminConfigurationObject;
import com.caldavel.boards.common.model.BoardsConfig;
import com.caldavel.boards.common.model.BoardsLicenceInfo;
import com.caldavel.boards.common.model.Credential;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/config")
public interface ConfigServiceControllerInterface {

	@RequestMapping(method = RequestMethod.GET)
	public ResponseEntity<BoardsConfig> getConfiguration(final HttpServletRequest req);

	/**
	 * BoardsConfig carries no annotation, so Spring binds it from request parameters as a model
	 * attribute rather than from a JSON body.
	 */
	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<BoardsConfig> updateConfiguration(final HttpServletRequest req, BoardsConfig config);

	/**
	 * Expects a multipart request with a part named file, which is required.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/licence")
	public ResponseEntity<BoardsLicenceInfo> updateLicence(final HttpServletRequest req, @RequestParam("file") MultipartFile file) throws IOException;
	
	/**
	 * Unlike the other POSTs here, this one reads its object as JSON from the request body.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/admin")
	public ResponseEntity<AdminConfigurationObject> updateAdminConfig(@RequestBody AdminConfigurationObject adminConfigObj);
	
	@RequestMapping(method = RequestMethod.GET, value = "/credentials")
	public ResponseEntity<Credential> getCredentials();

	/**
	 * Credential is bound from form fields or query parameters, not from a request body.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/credentials")
	public ResponseEntity<Credential> updateCredentials(@ModelAttribute Credential credentials);

}
