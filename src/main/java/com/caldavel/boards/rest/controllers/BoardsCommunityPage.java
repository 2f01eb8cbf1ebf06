/*
 * Serves the community and user board view by running the main page's model setup, then rendering
 * communityBoards instead of board.
 */
package com.caldavel.boards.rest.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Class to act as controller for Boards Ui Viewer (For Community / User Board views)
 *
 */
@Controller
@RequestMapping("/communityBoards")
public class BoardsCommunityPage {
	
	@Autowired
	BoardsMainPage mainPage;

	@RequestMapping (method = RequestMethod.GET)
	public String getCommunityPage (ModelMap model, HttpServletRequest request, HttpServletResponse response) {
		// Fills the model and response headers exactly as the main page does; its returned view
		// name, including any redirect, is discarded.
		mainPage.getMainPage(model, request, response);
		return "communityBoards" ;
	}
	
	
}
