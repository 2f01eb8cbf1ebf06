/*
 * Unit tests of Licence and LicenceValidator on licences built with setters, measured against a
 * release day parsed by Utils.getDateFromStr and one day in milliseconds. They cover relevance by
 * application and host pattern, validity against the release, expiry and the effective level. They
 * also cover picking the highest licence and refusing licence text that does not decrypt.
 */
package com.caldavel.licence.utils.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caldavel.licence.model.ApplicationType;
import com.caldavel.licence.model.Licence;
import com.caldavel.licence.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The licence rules, on licences built in memory (no encrypted licence is made). */
public class LicenceValidatorTest {

	private static final String RELEASE = "20220818";
	private static final long RELEASE_DATE = Utils.getDateFromStr(RELEASE);
	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private static final String HOST = "boards.example.com";

	/**
	 * expiryDate is a Long so that null can mean no expiry, which isExpired treats as not expired
	 * at 473.
	 */
	private static Licence licence(int applicationId, int level, String urls, long maintenanceDate, Long expiryDate) {
		Licence licence = new Licence();
		licence.setApplicationId(applicationId);
		licence.setLicenceLevel(level);
		licence.setUrlStr(urls);
		licence.setMaintenanceDate(maintenanceDate);
		licence.setExpiryDate(expiryDate);
		return licence;
	}

	@Test
	public void relevantOnlyForItsApplicationAndItsUrls() {
		Licence licence = licence(3, 2, HOST + ", *.example.org", RELEASE_DATE + DAY, null);
		assertTrue(licence.isRelevant(ApplicationType.BOARDS, HOST));
		assertTrue(licence.isRelevant(ApplicationType.BOARDS, "www." + HOST));
		assertTrue(licence.isRelevant(ApplicationType.BOARDS, "cnx.example.org"));
		assertFalse(licence.isRelevant(ApplicationType.BOARDS, "cnx.example.com"));
		assertFalse(licence.isRelevant(ApplicationType.BADGES, HOST));
	}

	@Test
	public void validOnlyWhenMaintenanceRunsPastTheRelease() {
		// Maintenance ending on the release day is not enough; one day later is valid. A licence
		// whose maintenance does not pass the release has a null effective level.
		assertFalse(licence(3, 2, HOST, RELEASE_DATE, null).isValid(ApplicationType.BOARDS, HOST, RELEASE_DATE));
		assertTrue(licence(3, 2, HOST, RELEASE_DATE + DAY, null).isValid(ApplicationType.BOARDS, HOST, RELEASE_DATE));
		assertNull(licence(3, 2, HOST, RELEASE_DATE, null).getEffectiveLevel(RELEASE_DATE));
	}

	@Test
	public void expiredLicenceFallsToFreeAndIsNotCurrent() {
		long now = System.currentTimeMillis();
		// An expiry one day back makes the licence expired, and its effective level drops to 0
		// rather than null. It then counts only for getHighestExpiredLicence, never as current.
		Licence expired = licence(3, 2, HOST, RELEASE_DATE + DAY, now - DAY);
		assertTrue(expired.isExpired());
		assertFalse(licence(3, 2, HOST, RELEASE_DATE + DAY, now + DAY).isExpired());
		assertFalse(licence(3, 2, HOST, RELEASE_DATE + DAY, null).isExpired());
		assertEquals(Integer.valueOf(0), expired.getEffectiveLevel(RELEASE_DATE));

		List<Licence> licences = Arrays.asList(expired);
		assertNull(LicenceValidator.getHighestCurrentLicence(licences, ApplicationType.BOARDS, HOST, RELEASE_DATE));
		assertSame(expired, LicenceValidator.getHighestExpiredLicence(licences, ApplicationType.BOARDS, HOST));
	}

	@Test
	public void highestLicenceByLevelThenExpiryThenMaintenance() {
		long now = System.currentTimeMillis();
		Licence standard = licence(3, 1, HOST, RELEASE_DATE + DAY, null);
		Licence enterprise = licence(3, 2, HOST, RELEASE_DATE + DAY, now + DAY);
		Licence unlimited = licence(3, 2, HOST, RELEASE_DATE + DAY, null);
		Licence longerMaintenance = licence(3, 2, HOST, RELEASE_DATE + 2 * DAY, null);
		Licence otherHost = licence(3, 2, "other.example.com", RELEASE_DATE + 3 * DAY, null);

		// Level decides first, so enterprise (2) beats standard (1), and the other-host licence is
		// ignored despite its longer maintenance. Among equal levels, no expiry beats a set expiry
		// (491), then the later maintenance wins (492). With no relevant licence the result is
		// null. getHighestLicence takes the release as its string form.
		assertSame(enterprise, LicenceValidator.getHighestLicence(Arrays.asList(standard, enterprise, otherHost), ApplicationType.BOARDS, HOST, RELEASE));
		assertSame(unlimited, LicenceValidator.getHighestLicence(Arrays.asList(enterprise, unlimited), ApplicationType.BOARDS, HOST, RELEASE));
		assertSame(longerMaintenance, LicenceValidator.getHighestLicence(Arrays.asList(unlimited, longerMaintenance), ApplicationType.BOARDS, HOST, RELEASE));
		assertNull(LicenceValidator.getHighestLicence(Arrays.asList(otherHost), ApplicationType.BOARDS, HOST, RELEASE));
	}

	@Test
	public void licenceTextThatDoesNotDecryptIsRefused() {
		// Null, empty, plain text, Base64 text that does not decrypt, and plain unencrypted
		// licence JSON all give null rather than a list.
		assertNull(LicenceValidator.getLicencesFromStr(null));
		assertNull(LicenceValidator.getLicencesFromStr(""));
		assertNull(LicenceValidator.getLicencesFromStr("not a licence"));
		assertNull(LicenceValidator.getLicencesFromStr("QUJDREVGR0hJSktMTU5PUA=="));
		assertNull(LicenceValidator.getLicencesFromStr("[\"{\\\"applicationId\\\":3,\\\"licenceLevel\\\":2,\\\"urlStr\\\":\\\"" + HOST + "\\\"}\"]"));
	}
}
