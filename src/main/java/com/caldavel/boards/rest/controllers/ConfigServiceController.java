/*
 * Exposes REST endpoints that read and update the configuration, licence, admin settings and
 * credentials. Each one wraps its input in a request object for the config service and maps the
 * service's response flags onto HTTP statuses. Where both flags are checked, not-authenticated
 * wins over not-allowed. Forbidden and bad-request outcomes carry an error code in a Warning
 * header. getConfiguration is also reached through ConfigServiceControllerInterface by the main
 * page controller to build its model.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.events.request.GetConfigRequest;
import com.caldavel.boards.common.events.request.GetCredentialConfigRequest;
import com.caldavel.boards.common.events.request.UpdateAdminConfigRequest;
import com.caldavel.boards.common.events.request.UpdateConfigRequest;
import com.caldavel.boards.common.events.request.UpdateCredentialConfigRequest;
import com.caldavel.boards.common.events.request.UpdateLicenceRequest;
import com.caldavel.boards.common.events.response.GetConfigResponse;
import com.caldavel.boards.common.events.response.GetCredentialConfigResponse;
import com.caldavel.boards.common.events.response.UpdateAdminConfigResponse;
import com.caldavel.boards.common.events.response.UpdateConfigResponse;
import com.caldavel.boards.common.events.response.UpdateCredentialConfigResponse;
import com.caldavel.boards.common.events.response.UpdateLicenceResponse;
import com.caldavel.boards.common.model.AdminConfigurationObject;
import com.caldavel.boards.common.model.BoardsConfig;
import com.caldavel.boards.common.model.BoardsLicenceInfo;
import com.caldavel.boards.common.model.Credential;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.rest.errors.ErrorCodes;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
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
public class ConfigServiceController extends AbstractBaseServiceController implements ConfigServiceControllerInterface {

	/**
	 * Every endpoint delegates to this service; apart from it and the inherited logger, the
	 * controller holds no state.
	 */
	@Autowired
	private ConfigServiceInterface configService;

	/*
	 * Obtain instance id details etc. ConfigService returns response based on outcome
	 * Not Authenticated = 401
	 * Failed = 403
	 * Success = 200
	 */
	@Override
	@RequestMapping(method = RequestMethod.GET)
	public ResponseEntity<BoardsConfig> getConfiguration(HttpServletRequest request) {

		// The host name from the request is the only input passed to the service.
		GetConfigResponse configResponse = configService.getConfiguration(new GetConfigRequest(request.getServerName()));
		HttpHeaders responseHeaders = new HttpHeaders();
		// A 401 carries no Warning header; only the 403 branch uses the headers built above.
		if (configResponse.isNotAuthenticated()) {
			return new ResponseEntity<BoardsConfig>(HttpStatus.UNAUTHORIZED);
		} else if (configResponse.isNotAllowed()) {
			responseHeaders.set("Warning", ErrorCodes.CONFIG_ACCESS_NOT_ALLOWED);
			return new ResponseEntity<BoardsConfig>(responseHeaders, HttpStatus.FORBIDDEN);
		}
		BoardsConfig config = configResponse.getConfig();
		// A response with no config and no failure flag is treated as a server error.
		if (config == null) {
			return new ResponseEntity<BoardsConfig>(HttpStatus.INTERNAL_SERVER_ERROR);
		} else {
			return new ResponseEntity<BoardsConfig>(config, HttpStatus.OK);
		}
	}

	/*
	 * Update configuration. ConfigService returns response based on outcome
	 * Not Authenticated = 401
	 * Failed = 403
	 * Bad Request = 400
	 * Success = 200
	 */
	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<BoardsConfig> updateConfiguration(
			HttpServletRequest request, 
			@RequestBody BoardsConfig config) {

		UpdateConfigResponse configResponse = configService.updateConfiguration(new UpdateConfigRequest(config, request.getServerName()));
		// Starts as 500, so an unsuccessful response with none of the three flags set, or a later
		// null config, still yields a server error.
		ResponseEntity<BoardsConfig> response = new ResponseEntity<BoardsConfig>(HttpStatus.INTERNAL_SERVER_ERROR);
		if (!configResponse.isSuccess()) {
			HttpHeaders responseHeaders = new HttpHeaders();
			if (configResponse.isNotAuthenticated()) {
				response = new ResponseEntity<BoardsConfig>(HttpStatus.UNAUTHORIZED);
			} else if (configResponse.isNotAllowed()) {
				responseHeaders.set("Warning", ErrorCodes.CONFIG_EDIT_NOT_ALLOWED);
				response = new ResponseEntity<BoardsConfig>(responseHeaders, HttpStatus.FORBIDDEN);
			} else if (configResponse.isBadRequest()) {
				responseHeaders.set("Warning", ErrorCodes.CONFIG_EDIT_BAD_REQUEST);
				response = new ResponseEntity<BoardsConfig>(responseHeaders, HttpStatus.BAD_REQUEST);
			}
			// Every failed save is logged at SEVERE with the service message, whichever status was
			// chosen.
			log.logp(Level.SEVERE, clsName, "updateConfiguration", "Failed to save config. Service response:" + configResponse.getMessage());
		} else {
			// The posted config is replaced by the one the service returns, which becomes the 200
			// body.
			config = configResponse.getConfig();
			if (config == null) {
				response = new ResponseEntity<BoardsConfig>(HttpStatus.INTERNAL_SERVER_ERROR);
			} else {
				response = new ResponseEntity<BoardsConfig>(config, HttpStatus.OK);
			}
		}
		return response;
	}

	@RequestMapping(method = RequestMethod.POST, value="/licence")
	public ResponseEntity<BoardsLicenceInfo> updateLicence(HttpServletRequest request, @RequestParam("file") MultipartFile file) throws IOException {

		String licenceFileContents = null;
		String funcName = "updateLicence";
		UpdateLicenceResponse updateResponse = null;
		// The default 500 remains when the service reports failure without a bad-request or
		// not-allowed flag.
		ResponseEntity<BoardsLicenceInfo> response = new ResponseEntity<BoardsLicenceInfo>(HttpStatus.INTERNAL_SERVER_ERROR);

		// An empty upload skips the service call and leaves updateResponse null; the else branch
		// below answers that with 400 and logs it as an empty file.
		if (!file.isEmpty()) {
			// Licence bytes are decoded as UTF-8; an IOException from reading the upload
			// propagates out of the method.
			licenceFileContents = new String(file.getBytes(), Charset.forName("UTF-8"));
			updateResponse = configService.updateLicence(new UpdateLicenceRequest(licenceFileContents, request.getServerName()));
		}

		if (updateResponse != null && updateResponse.isSuccess()) {
			BoardsLicenceInfo licence = updateResponse.getBoardsLicenceInfo();
			if (licence == null) {
				response = new ResponseEntity<BoardsLicenceInfo>(HttpStatus.INTERNAL_SERVER_ERROR);
			} else {
				response = new ResponseEntity<BoardsLicenceInfo>(licence, HttpStatus.OK);
			}
		} else {
			HttpHeaders responseHeaders = new HttpHeaders();
			// Null covers both an empty upload and a service that returned no response; either
			// gives 400.
			if (updateResponse == null || updateResponse.isBadRequest()) {
				responseHeaders.set("Warning", ErrorCodes.LICENCE_UPDATE_BAD_REQUEST);
				response = new ResponseEntity<BoardsLicenceInfo>(responseHeaders, HttpStatus.BAD_REQUEST);
			} else if (updateResponse.isNotAllowed()) {
				responseHeaders.set("Warning", ErrorCodes.CONFIG_EDIT_NOT_ALLOWED);
				response = new ResponseEntity<BoardsLicenceInfo>(responseHeaders, HttpStatus.FORBIDDEN);
			}
			log.logp(Level.WARNING, clsName, funcName, "Failed to update Licence. Response:"
					+ (updateResponse != null ? updateResponse.getMessage() : "empty file"));	
		}
		return response;
	}

	/**
	 * Update Admin Configuration
	 * 
	 * @param adminConfig
	 * @return the updated admin configuration
	 */
	@RequestMapping(method = RequestMethod.POST, value="/admin")
	public ResponseEntity<AdminConfigurationObject> updateAdminConfig(
			@RequestBody AdminConfigurationObject adminConfig) {

		// Unlike the configuration and licence updates, no server name is sent with this request.
		UpdateAdminConfigResponse configResponse = configService.updateAdminConfiguration(new UpdateAdminConfigRequest(adminConfig));
		HttpHeaders responseHeaders = new HttpHeaders();
		if (configResponse.isNotAuthenticated()) {
			return new ResponseEntity<AdminConfigurationObject>(HttpStatus.UNAUTHORIZED);
		} else if (configResponse.isNotAllowed()) {
			responseHeaders.set("Warning", ErrorCodes.ADMIN_CONFIG_EDIT_NOT_ALLOWED);
			return new ResponseEntity<AdminConfigurationObject>(responseHeaders, HttpStatus.FORBIDDEN);
		}
		// The posted object is replaced by the service's result, which becomes the body; a null
		// result gives 500.
		adminConfig = configResponse.getConfig();
		if (adminConfig == null) {
			return new ResponseEntity<AdminConfigurationObject>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
		return new ResponseEntity<AdminConfigurationObject>(adminConfig, HttpStatus.OK);
	}


	@RequestMapping(method = RequestMethod.GET, value="/credentials")
	public ResponseEntity<Credential> getCredentials () {
		Credential credential;
		GetCredentialConfigResponse resp = configService.getCredentialConfiguration(
						new GetCredentialConfigRequest()
				);
		// Only a null credential is treated as failure; the response's status flags are not
		// consulted here.
		credential = resp.getCredential();
		if (credential == null) {
			return new ResponseEntity<Credential>(HttpStatus.INTERNAL_SERVER_ERROR);
		} else {
			return new ResponseEntity<Credential>(credential, HttpStatus.OK);
		}

	}
	
	@RequestMapping(method = RequestMethod.POST, value="/credentials")
	public ResponseEntity<Credential> updateCredentials (@ModelAttribute Credential credential) {
		UpdateCredentialConfigResponse credResponse = configService.updateCredentialConfiguration(
				new UpdateCredentialConfigRequest(credential));
		HttpHeaders responseHeaders = new HttpHeaders();
		// Only bad request maps to an error code; any other outcome returns the service's
		// credential, or 500 when it is null.
		if (credResponse.isBadRequest()) {
			responseHeaders.set("Warning", ErrorCodes.CONFIG_EDIT_BAD_REQUEST);
			return new ResponseEntity<Credential>(responseHeaders, HttpStatus.BAD_REQUEST);
		} else {
			credential = credResponse.getCredential();
			if (credential == null) {
				return new ResponseEntity<Credential>(HttpStatus.INTERNAL_SERVER_ERROR);
			} else {
				return new ResponseEntity<Credential>(credential, HttpStatus.OK);
			}
		}
	}
}
