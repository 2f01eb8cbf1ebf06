/*
 * Builds the model for the main board viewer. It sets a browser compatibility header and redirects
 * a bare context URI. It then reads the configuration through the config controller, the current
 * user through the user controller and the language from a cookie, and passes them to the board
 * view as plain values and JSON. Any exception is logged, and the board view is still returned
 * with whatever attributes were added before it.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.model.BoardsConfig;
import com.caldavel.boards.common.model.ConnectionsConfigurationObject;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.common.spring.SpringUtils;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.properties.PropertiesManager;

import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/*
 * Class to act as controller for Boards Ui Viewer (Boards Main Viewer Screen)
 *
 */
@Controller
@RequestMapping("/")
public class BoardsMainPage extends AbstractBaseServiceController {

	@Autowired
	ServletContext servletContext;

	@Autowired
	private ConfigServiceControllerInterface configController;
	
	@Autowired
	private UserServiceControllerInterface userController;

	@Autowired
	private ConfigServiceInterface configService;

	/**
	 * Shared by all instances and null until the first request; after that the cached value is
	 * reused and never re-read by this class.
	 */
	private static Boolean isIE9Required = null;

	@RequestMapping (method = RequestMethod.GET)
	public String getMainPage (ModelMap model, HttpServletRequest request, HttpServletResponse response) {

		try {
			if (isIE9Required == null) {
				isIE9Required = configService.isIE9Required(); 
			}

			// Set before the redirect check, so redirects carry it too; true gives "IE=9,8" and
			// false gives "IE=edge".
			response.addHeader("X-UA-Compatible", "IE=" + (isIE9Required?"9,8":"edge"));

			// Redirect when the URI has no further '/' after the first character
			if (request.getRequestURI().indexOf("/", 1) == -1) {
				// For a URI like "/app", indexOf returns -1 and Spring redirects to the context
				// root with a trailing slash; "/app/" continues.
				return "redirect:/";                  // Redirect to Main Page
			}

			BoardsConfig config = configController.getConfiguration(request).getBody();

			String currentServer = new StringBuilder()
			.append(request.getScheme())
			.append("://")
			.append(request.getServerName())
			.append(":")
			.append(request.getServerPort())
			.toString();

			boolean secure = request.isSecure();

			// Gen4 preview viewer?
			boolean useGen4Theme = config.getAdminConfig().getUseGen4Theme();

			model.addAttribute("langCodeBase", request.getLocale().getLanguage());

			model.addAttribute("baseHost", currentServer);

			model.addAttribute("activitiesUrl", getUrl(config, secure, currentServer, "activities"));

			model.addAttribute("resourcesUrl", getUrl(config, secure, currentServer, "common_resources"));

			model.addAttribute("homepageUrl", getUrl(config, secure, currentServer, "homepage"));
			model.addAttribute("kudosContextRoot", config.getConnectionsConfig().get("kudosboards").getContextRoot());

			model.addAttribute("boardsConfig", SpringUtils.getJSONFromObject(config));

			model.addAttribute("connectionsVersion", config.getConnectionsVersion());

			// Whitespace is stripped, so "1.2 build 5" becomes "1.2build5".
			model.addAttribute("boardsVersion", config.getVersionInfo().getVersionInfo().replaceAll("\\s", ""));
			
			User user = userController.getCurrentUser().getBody();
			// An empty User is used when none is returned, so both the JSON and object attributes
			// are always set.
			if (user == null) {
				 user = new User("", "");
			}
			
			model.addAttribute("currentUserJson", SpringUtils.getJSONFromObject(user));
			
			model.addAttribute("currentUser", user);

			model.addAttribute("useGen4Theme", useGen4Theme);

			/*
			 * Retrieve language cookie name, defaulting to lcLang
			 */
			String langCookieName = PropertiesManager.getAppProperties().getProperty("lang_cookie","lcLang");
			if (!langCookieName.equals("lcLang")) {
				log.logp(Level.FINE, clsName, "getMainPage", "Lang cookie name customised: " + langCookieName);
			}

			Cookie[] cookies = request.getCookies();
			Cookie cookie = null;
			// set a default
			String lang = request.getLocale().getLanguage();

			// The null check covers requests with no cookies; if several cookies match, the last
			// one wins.
			for(int i=0; cookies != null && i < cookies.length; i++) {
				cookie = cookies[i];
				if(cookie.getName().equals(langCookieName)) {
					// keep only letters, '_' and '-' from the cookie value
					lang = cookie.getValue().replaceAll("[^a-zA-Z_-]", ""); 
				}
			}
			model.addAttribute("langCode", lang);
			// Overwrites the locale-based langCodeBase set earlier, so both attributes end up with
			// the cookie value or the locale language.
			model.addAttribute("langCodeBase", lang);

		} catch (Exception e) {
			log.logp(Level.WARNING, clsName, "getMainPage", "Exception attaching data: " + e.getLocalizedMessage(), e);
		}

		return "board" ;

	}

	/*
	 * Build URL for accessing other apps
	 */
	private String getUrl(BoardsConfig config, boolean secure, String currentServer, String application) {
		// A missing application key leaves urlObj null; the resulting exception is caught in
		// getMainPage, and later attributes stay unset.
		ConnectionsConfigurationObject urlObj = config.getConnectionsConfig().get(application);
		return urlObj.getFullUrl(secure, currentServer);
	}
}
