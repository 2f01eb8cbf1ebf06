/*
 * Serves single-file lookups and paged type-ahead lists of files and folders from the file
 * service, mapping a file-type choice onto the matching service query. Each request first gets the
 * SSO file service and returns null when none is available. Otherwise paging, search, sort and
 * type-specific filters go into one string parameter map, the query for that type runs, and each
 * entry becomes a type-ahead entry with the best URL found. Service errors are logged at FINE
 * rather than thrown.
 */
package com.caldavel.boards.data.dao.impl;

import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.client.connections.files.File;
import com.ibm.sbt.services.client.connections.files.FileService;
import com.ibm.sbt.services.client.connections.files.model.FileRequestParams;
import com.caldavel.boards.common.enums.FileType;
import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.common.model.TypeAheadFile;
import com.caldavel.boards.common.model.TypeAheadPage;
import com.caldavel.boards.data.dao.FilesAppDao;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.SBTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Interface to the File App Service which allows for searching Community or Personal File Apps
 */
@Repository
public class FilesAppDaoImpl extends AbstractBaseDaoImpl implements FilesAppDao {


	@Autowired
	SBTUtils sbtUtils;
	@Autowired
	private UserDao userDao;

	private static final String TITLE = "title";
	private static final String UPDATED = "updated";
	private static final String DESC = "desc";
	private static final String TYPE = "type";
	private static final String ALL = "all";
	/**
	 * This XPath reads the href of the entry's enclosure link, which is tried before the alternate
	 * URL.
	 */
	private static final String PATH_ENCLOSURE_URL = "./a:link[@rel='enclosure']/@href";
	/**
	 * This XPath reads the entry's td:uuid, used as the folder id when a collection's URL has to
	 * be fetched again.
	 */
	private static final String PATH_TD_UUID= "./td:uuid";

	@Override
	public TypeAheadFile getFile(String fileId) {
		final String funcName = "getFileMeta";
		try {
			FileService service = sbtUtils.getSSOFilesService();
			// Without a service, callers get null rather than an empty result.
			if (service == null) {
				return null;
			}
			File f = service.getFile(fileId);
			String url = f.getAlternateUrl();
			return new TypeAheadFile(fileId, null, f.getTitle(), f.getVisibility(), url);
		} catch (ClientServicesException e) {
			log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage());
			return null;
		}	
	}

	@Override
	public TypeAheadPage getFiles(FileType type, String communityId, String search, int page, int ps) {
		final String funcName = "getFiles";
		log.logp(Level.FINE, clsName, funcName, "Getting Files: " + type + "|" + search + "|" + page + "|" + ps);
		List<TypeAheadEntry> response = new ArrayList<TypeAheadEntry>();
		// This stays 0 unless a non-empty list comes back, so empty and failed queries report a
		// total of 0.
		int total = 0;
		try {
			FileService service = sbtUtils.getSSOFilesService();
			if (service == null) {
				return null;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			// Page and page size are sent as strings because the parameter map holds only strings.
			params.put(FileRequestParams.PAGE.getFileRequestParams(), page + "");
			params.put(FileRequestParams.PS.getFileRequestParams(), ps + "");
			//Folders are only filtered by title for searches longer than 2 chars
			if (search != null && search.length() > 0) {
				if (type.isFolder() && search.length() > 2 ) {
					params.put(TITLE, search);
				}
				// OTHERS_PUBLIC is left out because its search text becomes the user argument of
				// getPublicUserFiles below. Other file types get a trailing wildcard, so "rep" is
				// sent as "rep*".
				if (!type.isFolder() && type != FileType.OTHERS_PUBLIC) {
					params.put(FileRequestParams.SEARCH.getFileRequestParams(), search + "*");
				}
			}
			//Folders are sorted by updated, files by created
			params.put(FileRequestParams.SORTBY.getFileRequestParams(), type.isFolder() ? UPDATED : "created");
			params.put(FileRequestParams.SORTORDER.getFileRequestParams(), DESC);
			EntityList<File> files = null;
			// Types not listed fall to default and leave files null, which gives an empty page
			// with total 0.
			switch (type) {
			case RECENT_FOLDERS:
				params.put(TYPE, ALL);
				files = service.getFoldersWithRecentlyAddedFiles(params);
				break;
			case PINNED_FOLDERS:
				files = service.getPinnedFolders(params);
				break;
			case PINNED_FILES:
				files = service.getPinnedFiles(params);
				break;
			case MY:
				files = service.getMyFiles(params);
				break;
			case MY_FOLDERS:
				// The user's own folders come from the public-folder query, narrowed to the
				// current user as creator.
				params.put(FileRequestParams.CREATOR.getFileRequestParams(), userDao.getCurrentUserProfGUID());
				files = service.getPublicFolders(params);
				break;
			case PUBLIC_FILES:
				files = service.getPublicFiles(params);
				break;
			case SHARED_WITH:
				files = service.getFilesSharedWithMe(params);
				break;
			case FOLDERS_SHARED_WITH:
				params.put(FileRequestParams.SHAREDWITHME.getFileRequestParams(), "true");
				files = service.getPublicFolders(params);
				break;
			case SHARED_BY:
				// Files shared by the user reuse the shared-with-me query with the direction
				// flipped to outbound.
				params.put(FileRequestParams.DIRECTION.getFileRequestParams(), "outbound");
				files = service.getFilesSharedWithMe(params);
				break;
			case PUBLIC_FOLDERS:
				params.put(FileRequestParams.VISIBILITY.getFileRequestParams(), "public");
				files = service.getPublicFolders(params);
				break;
			case OTHERS_PUBLIC:
				files = service.getPublicUserFiles(search, params);
				break;
			case COMMUNITY:
				files = service.getCommunityFiles(communityId, params);
				break;
			case COMMUNITY_FOLDERS:
				//Only the Collection Folders of the Community
				params.put(FileRequestParams.CATEGORY.getFileRequestParams(), "collection");
				files = service.getCommunitySharedFiles(communityId, params);
				break;
			default:
				files = null;
				log.logp(Level.WARNING, clsName, funcName, "FileType unknown " + type);
				break;
			}
			if (files != null && !files.isEmpty()) {
				// The total is the count the service reports across all pages, not the size of
				// this page.
				total = files.getTotalResults();
				for (File f : files) {
					//Prefer the enclosure link, fall back to the alternate URL
					String enclosureURL = f.getAsString(PATH_ENCLOSURE_URL);
					String url = enclosureURL != null ? enclosureURL : f.getAlternateUrl();
					//Collection folders without a usable url are fetched again to get their alternate URL
					if (f.getCategory().equals("collection") && ( url == null || url.contains("fullpageWidgetId=null"))) {
						String folderId = f.getAsString(PATH_TD_UUID);
						log.logp(Level.FINE, clsName, funcName, "Folder with invalid url - getting folderId: " + folderId);
						try {
							File folder = service.getFolder(folderId);
							if (folder != null) {
								url = folder.getAlternateUrl();
							}
						} catch (ClientServicesException e) {
							log.logp(Level.FINE, clsName, funcName, "Folder fetch: " + e.getLocalizedMessage());
						}
					}
					TypeAheadFile tt = new TypeAheadFile(f.getId(), null, f.getTitle(), f.getVisibility(), url);
					response.add(tt);
				}
			}
		} catch (ClientServicesException e) {
			log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage());
		}
		return new TypeAheadPage(response, page, ps, total);	
	}


}
