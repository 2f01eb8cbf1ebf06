/*
 * Picks the licence entry that applies to one application type, URL and release date from an
 * encrypted licence file. An instance caches both the parsed list and the chosen licence. It
 * reloads them when the file cannot be read or its modification time differs from the one recorded
 * at the last load. The static helpers share one pattern: they keep entries passing a Licence
 * predicate and fold them through Licence.getHigherLicence starting from null, so null means no
 * entry qualified. The file is decrypted with the default seed into a JSON array of strings, and
 * each string is decrypted again per seed into a Licence.
 */
package com.caldavel.licence.utils.licence;

import com.caldavel.licence.model.ApplicationType;
import com.caldavel.licence.model.Licence;
import com.caldavel.licence.model.Seed;
import com.caldavel.licence.model.exceptions.ExpiredLicenceException;
import com.caldavel.licence.model.exceptions.MaintenanceExpiredException;
import com.caldavel.licence.utils.SpringUtils;
import com.caldavel.licence.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.map.type.TypeFactory;

public class LicenceValidator {
	
	protected static final String clsName = LicenceValidator.class.getSimpleName();

	protected static final Logger log = Logger.getLogger(LicenceValidator.class.getName());

	private static final String LICENCE_FILE_DIR_NAME = "KudosLicence";
	private static final String LICENCE_FILE_NAME = "Kudos.licence";
	

	
	private ApplicationType appType;
	private String url;
	private Long releaseDate;
	private File licenceFile;
	/**
	 * Modification time recorded when the list was last loaded; hasLicenceUpdated compares the
	 * file against it.
	 */
	private long lastCheckedLastModified;
	private List<Licence> licences;

	/**
	 * Cached result of getHighestValidLicence, reused until the file changes.
	 */
	private Licence licence = null;
	
	
	public LicenceValidator(ApplicationType appType,
			String currentUrl,
			String releaseDateStr,
			File licenseFile) {
		super();
		this.appType = appType;
		this.url = currentUrl;
		// A release date string that is not eight digits leaves releaseDate null.
		this.releaseDate = Utils.getDateFromStr(releaseDateStr);
		this.licenceFile = licenseFile;
	}

	private List<Licence> getLicences() {
		// A null list, from an unreadable file or one with no usable entries, is reloaded on every
		// call, so a file corrected later is picked up.
		if (licences == null || hasLicenceUpdated()) {
			licences = getLicencesFromFile(getLicenceFile());
			setLastCheckedLastModified(getLicenceFile().lastModified());
		}
		return licences;
	}
	
	public Licence getHighestValidLicence() throws ExpiredLicenceException, MaintenanceExpiredException {
		final String funcName = "getHighestValidLicence";
		// The change check must run before getLicences. getLicences records the new modification
		// time, and a check made after it would report no change.
		if (licence == null || hasLicenceUpdated()) {
			List<Licence> licences = getLicences();
			licence = 
					licences == null ? null : 
						getHighestCurrentLicence(licences,
							getAppType(),
							getUrl(), 
							getReleaseDate());
		}
		// With no usable licence the causes are probed in order: an out-of-maintenance entry
		// throws first, then an expired one. If neither matches, null is returned.
		if (licence == null) {
			if(log.isLoggable(Level.FINER)) {
				log.logp(Level.FINER, clsName, funcName, "NO valid licences found for <" + toString() + ">");
			}
			//Only done when no valid licences are found
			if (licences != null) {
				findOutOfMaintenanceLicence(licences);
				findExpiredLicence(licences);
			}
		}
		return licence;
	}
	
	


	/**
	 * Never throws; returns the highest entry for the type and URL that Licence reports as
	 * expired, or null.
	 */
	public Licence getHighestExpiredLicence() {
		List<Licence> licences = getLicences();
		return licences == null ? null : getHighestExpiredLicence(getLicences(), 
								getAppType(), getUrl());
	}

	public Licence getHighestOutOfMaintenanceLicence() {
		List<Licence> licences = getLicences();
		return licences == null ? null : getHighestOutOfMaintenanceLicence(getLicences(), 
										getAppType(),
										getUrl(),
										getReleaseDate());
						
	}
	
	/**
	 * Throws on the first matching entry in file order, so the message names that entry rather
	 * than the highest one.
	 */
	private void findOutOfMaintenanceLicence(List<Licence> licences) throws MaintenanceExpiredException {
		for(Licence licence : licences) {
			if (licence.isRelevantAndOutOfMaintenance(getAppType(), getUrl(), getReleaseDate())) {
				throw new MaintenanceExpiredException("Licence out of maintenance, invalid for current release | " 
														+  licence.toString());
			}
		}
	}
	
	private void findExpiredLicence(List<Licence> licences) throws ExpiredLicenceException {
		for(Licence licence : licences) {
			if (licence.isRelevantAndExpired(getAppType(), getUrl())) {
				throw new ExpiredLicenceException("Found expired licence | " 
														+  licence.toString());
			}				
		}		
	}
	

	/**
	 * True when the file cannot be read or its modification time differs from the recorded one. An
	 * unreadable file therefore triggers a reload, returning null, on every call.
	 */
	private boolean hasLicenceUpdated() {
		return (getLicenceFile().canRead() && (getLicenceFile().lastModified() == getLastCheckedLastModified())) ? false : true;
	}

	private long getLastCheckedLastModified() {
		return lastCheckedLastModified;
	}

	public void setLastCheckedLastModified(long lastCheckedLastModified) {
		this.lastCheckedLastModified = lastCheckedLastModified;
	}


	public ApplicationType getAppType() {
		return appType;
	}
	public void setAppType(ApplicationType appType) {
		this.appType = appType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String currentUrl) {
		this.url = currentUrl;
	}
	public Long getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Long releaseDate) {
		this.releaseDate = releaseDate;
	}

	public File getLicenceFile() {
		return licenceFile;
	}
	public void setLicenceFile(File licenceFile) {
		this.licenceFile = licenceFile;
	}

	public static Licence getHighestValidLicence
		(List<Licence> licences, 
			ApplicationType appType,
			String url,
			String releaseDateStr) {
		return getHighestCurrentLicence(licences, 
				appType, 
				url, 
				Utils.getDateFromStr(releaseDateStr));
	}

	public static Licence getHighestLicence
			(List<Licence> licences, 
					ApplicationType appType,
					String url,
					String releaseDateStr) {
		return getHighestLicence(licences, 
				appType, 
				url, 
				Utils.getDateFromStr(releaseDateStr).longValue());
	}


	/**
	 * Keeps entries valid for the type, URL and release date that are also not expired.
	 * getHighestLicence below applies the same filter without the expiry test.
	 */
	public static Licence getHighestCurrentLicence
		(List<Licence> licences, 
			ApplicationType appType,
			String url,
			long releaseDate) {
		Licence foundLicence = null;
		for(Licence licence : licences) {
			if (licence.isValid(appType, url, releaseDate) && !licence.isExpired()) {
				foundLicence = Licence.getHigherLicence(foundLicence, licence);
			} 
		}
		return foundLicence;
	}

	public static Licence getHighestLicence(List<Licence> licences, 
			ApplicationType appType,
			String url, long releaseDate) {
		Licence foundLicence = null;
		for(Licence licence : licences) {
			if(licence.isValid(appType, url, releaseDate)) {
				foundLicence = Licence.getHigherLicence(foundLicence, licence);
			}
		}
		return foundLicence;
	}
	
	
	
	public static Licence getHighestExpiredLicence(List<Licence> licences, 
							ApplicationType appType,
							String url) {
		Licence foundLicence = null;
		for(Licence licence : licences) {
			if(licence.isRelevantAndExpired(appType, url)) {
				foundLicence = Licence.getHigherLicence(foundLicence, licence);
			}
		}
		return foundLicence;
	}



	private static Licence getHighestOutOfMaintenanceLicence(List<Licence> licences, 
			ApplicationType appType,
			String url, long releaseDate) {
		Licence foundLicence = null;
		for(Licence licence : licences) {
			if(licence.isRelevantAndOutOfMaintenance(appType, url, releaseDate)) {
				foundLicence = Licence.getHigherLicence(foundLicence, licence);
			}
		}
		return foundLicence;
	}


	
	/**
	 * Builds a new decrypter from the seed text on each call; callers skip a null result.
	 */
	public static String decrypt(String str, String seed) {
        DesDecrypter decrypter = new DesDecrypter(seed);
        //decrypt the string
        return decrypter.decrypt(str);
    }
	
	/**
	 * An unreadable file is logged and gives null, the same result as a file with no decodable
	 * entries.
	 */
	public static List<Licence> getLicencesFromFile(File file) {
		if(!file.canRead()) {
			log.logp(Level.SEVERE, clsName, "getLicencesFromFile", "Cannot read licence file:" + file.getAbsolutePath());
			return null;
		}
		String licenceStr = Utils.getFileString(file);
		return getLicencesFromStr(licenceStr);
	}
	
	public static List<Licence> getLicencesFromStr(String licencesStr) {
		final String funcName = "getLicencesFromStr";
		// The whole file is first decrypted with the default seed; a null result makes the method
		// return null.
		String licencesStrDecrypted = decrypt(licencesStr, Seed.DEFAULT.getCode());
		List<Licence> licences = null;
		if(licencesStrDecrypted != null) {
			List<String> licencesEncrypted = null;
			try {
				// The decrypted text must be a JSON array of strings, each of which is itself
				// encrypted.
				licencesEncrypted = SpringUtils.getObjectFromJson(licencesStrDecrypted, TypeFactory.collectionType(List.class, String.class));
			} catch (IOException e) {
				log.logp(Level.SEVERE, clsName, funcName, "Error retrieving licence 1:" + e.getLocalizedMessage(), e);
			}
			if (licencesEncrypted != null) {
				licences = new ArrayList<Licence>();
				
				// Each entry is tried with every seed, and each seed that yields a parsable
				// Licence adds one. A string that fits two seeds contributes two entries.
				for (String licenceStr : licencesEncrypted) {
					for (Seed seed : Seed.values()) {
						String decrypted = decrypt(licenceStr, seed.getCode());
						if (decrypted != null) {
							Licence licence = null;
							try {
								licence = SpringUtils.getObjectFromJson(decrypted, Licence.class);
							} catch (IOException e) {
								log.logp(Level.SEVERE, clsName, funcName, "Error retrieving licence 2:" + e.getLocalizedMessage(), e);					
							}
							if (licence != null) {
								licences.add(licence);
							}
						}
					}
				}
				// An empty list becomes null, so callers treat it like a missing file.
				if (licences.size() == 0) {
					licences = null;
				}
			}
		}
		return licences;
	}

	
	@Override
	public String toString() {
		return "LicenceValidator [appType=" + appType.getName() + ", url=" + url + ", releaseDate="
				+ new Date(releaseDate) + ", licenceFile=" + licenceFile.getAbsolutePath() + "]";
	}

	
	/**
	 * For parent /data this gives /data/KudosLicence/Kudos.licence where the separator is /.
	 */
	public static String getLicenceFilePath(String parentDir) {
		return parentDir + File.separator + LICENCE_FILE_DIR_NAME + File.separator + LICENCE_FILE_NAME;
	}

	
}
