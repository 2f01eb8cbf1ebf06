/*
 * Looks up the Boards licence for a request URL through a cached validator, stepping down from a
 * fully valid licence to an out-of-maintenance one and then to an expired one. updateLicence
 * parses uploaded licence text and keeps it only if it holds a Boards licence for the given URL
 * and this release. It then writes the text to the licence file under the profile stats directory,
 * clears the cached validator and publishes a JMS message so other instances clear theirs. The
 * validator field is the shared state: getLicenceValidator builds it lazily, moves it to a new URL
 * when one arrives, and the reload paths null it so the next lookup rereads the file.
 * verifyLicence reports separately whether the licence is valid and whether it is relevant to the
 * URL.
 */
package com.caldavel.boards.core.licence;

import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.events.request.LicenceVerifyRequest;
import com.caldavel.boards.common.events.response.LicenceVerifyResponse;
import com.caldavel.boards.common.events.response.UpdateLicenceResponse;
import com.caldavel.boards.common.model.BoardsLicenceInfo;
import com.caldavel.boards.core.services.AbstractBaseService;
import com.caldavel.boards.core.services.notify.WASMessagePublisherInterface;
import com.caldavel.boards.core.startup.ApplicationStartupManager;
import com.caldavel.boards.data.dao.ConfigDao;
import com.caldavel.licence.model.ApplicationType;
import com.caldavel.licence.model.Licence;
import com.caldavel.licence.model.exceptions.ExpiredLicenceException;
import com.caldavel.licence.model.exceptions.MaintenanceExpiredException;
import com.caldavel.licence.utils.licence.LicenceValidator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LicenceManager extends AbstractBaseService implements LicenceManagerInterface {

    /**
     * Cached validator shared by every lookup; null means the next getLicenceValidator call builds
     * a new one and rereads the licence file.
     */
    private LicenceValidator validator;

    /**
     * Lazily parsed release date, held statically so every instance shares the one parsed value.
     */
    private static Long releaseDate = null;

    @Autowired
    private WASMessagePublisherInterface wasMessagePublisher;

    @Autowired
    ConfigDao configDao;

    @Override
    public BoardsLicenceInfo getBoardsLicence(final String requestServerName) {
        // A null licence gives a null result rather than an info object; otherwise the licence is
        // paired with the release date.
        final Licence licence = getLicence(requestServerName);
        return (licence == null) ? null : new BoardsLicenceInfo(licence,
            getReleaseDate()
            );
    }


    /**
     * Parses the fixed release-date string on the first call and returns the cached value on later
     * calls.
     */
    public static Long getReleaseDate() {
        if (releaseDate == null) {
            releaseDate = Utils.getDateFromStr("20220818");
        }

        return releaseDate;
    }

    /**
     * Asks for the highest valid licence first; the validator reports a lapsed best licence by
     * throwing, and each catch fetches the best licence of that lesser kind. The result may
     * therefore be usable but not fully valid, and null means all of the lookups that ran found
     * nothing.
     */
    private Licence getLicence(final String url) {
        String funcName = "getLicence";
        Licence licence = null;

        //1. GET RELEVANT VALIDATOR
        String licenceUrl = (url == null) ? "" : url;
        // A null URL has already become the empty string, so the URL comparison in
        // getLicenceValidator never receives null.
        final LicenceValidator licenceValidator = getLicenceValidator(licenceUrl);

        //2. GET VALID LICENCE, USING VALIDATOR
        try {
            licence = licenceValidator.getHighestValidLicence();
        }
        catch (MaintenanceExpiredException e) {
            // Maintenance has lapsed, so the best out-of-maintenance licence is used instead of
            // returning nothing.
            licence = licenceValidator.getHighestOutOfMaintenanceLicence();
            log.logp(Level.SEVERE, clsName, funcName, "Error retrieving licence: " + e.getLocalizedMessage());
        }
        catch (ExpiredLicenceException e) {
            log.logp(Level.SEVERE, clsName, funcName, "Error retrieving licence: " + e.getLocalizedMessage());
             licence = licenceValidator.getHighestExpiredLicence();
        }

        //3. LAST RESORT
        if (licence == null) {
            log.logp(Level.WARNING, clsName, funcName, "Cannot find any licence for URL: \'" + licenceUrl + "\'");
        }

        return licence;
    }

    /**
     * Builds the validator only when the cache is empty; when a different URL arrives, the
     * existing validator is retargeted with setUrl rather than rebuilt, so the file is not reread.
     * Example: a call for hostA followed by one for hostB creates one validator, which is then
     * moved to hostB.
     */
    private LicenceValidator getLicenceValidator(final String url) {
        final String funcName = "getLicenceValidator";
        if (validator == null) {
            log.logp(Level.INFO, clsName, funcName, "creating LicenceValidator for Boards with URL: \'" + url + "\'");
            validator = new LicenceValidator(ApplicationType.BOARDS, url, "20220818", getLicenceFile());
        }
        else if (!validator.getUrl().equals(url)) {
            log.logp(Level.WARNING, clsName, funcName, "URL changing from|to: \'" + validator.getUrl() + "\'|\'" + url + "\'");
            validator.setUrl(url);
        }

        return validator;
    }

    /**
     * Returns null when the profile stats directory is not known; otherwise the validator library
     * derives the file path from that directory.
     */
    private File getLicenceFile() {
        final String funcName = "getLicenceFile";
        File licenceFile = null;
        final String profileStatsDirPath = ApplicationStartupManager.getProfileStatsDirPath();

        if (profileStatsDirPath != null) {
            final String licencePath = LicenceValidator.getLicenceFilePath(profileStatsDirPath);
            log.logp(Level.INFO, clsName, funcName, "licencePath: \'" + licencePath + "\'");
            licenceFile = new File(licencePath);
        }

        return licenceFile;
    }

    @Override
    public UpdateLicenceResponse updateLicence(final String fileContent, final String url) {
        final String funcName = "updateLicence";
        final UpdateLicenceResponse response = new UpdateLicenceResponse();

        boolean success = false;
        String message = "Licence not updated";// default

        try {

            // 1. check if 'Boards licence' is included (ie restricted to Boards URL and valid for this release)
            final List<Licence> licences = LicenceValidator.getLicencesFromStr(fileContent);

            // Null here means the text could not be read as licences at all.
            if (licences != null) {
                // Picks the highest licence that is for Boards, matches this URL and suits the
                // fixed release, so an upload covering only other applications or URLs is rejected
                // before the file is touched.
                final Licence boardsLicence = LicenceValidator.getHighestLicence(licences, ApplicationType.BOARDS, url, "20220818");

                if (boardsLicence != null) {
                    // 2. overwrite the file contents to local file
                    final File destLicenceFile = getLicenceFile();

                    // Creates the licence directory when it is missing so that the write below can
                    // succeed.
                    destLicenceFile.getParentFile().mkdirs();

                    // Replaces the whole file with the uploaded text, including any licences in it
                    // for other applications.
                    FileUtils.write(destLicenceFile, fileContent, "UTF-8");

                    success = destLicenceFile.canRead();

                    if (success) {
                        log.logp(Level.FINE, clsName, funcName, "Licence key updated");
                        message = "Licence Updated";
                        // Clears the cached validator so that getBoardsLicence below rebuilds it
                        // from the file just written.
                        reloadLicence(null);

                        //: NOW, MESSAGE OTHER APP INSTANCES FOR THIS CLUSTER
                        sendReloadLicenceMessage();

                        // The returned info reflects the new file, because the validator was reset
                        // before this lookup.
                        response.setBoardsLicenceInfo(getBoardsLicence(url));
                    }
                }
                else {
                    message = "Invalid licence key for following URL : \n" + url + "\nOr Licence is not valid for this release.";
                }
            }
            else {
                message = "Invalid licence key";
            }

            if (!success) {
                response.setBadRequest(true);
            }
        } catch (final IOException e) {
            log.logp(Level.SEVERE, clsName, funcName, "IOException: " + e.getLocalizedMessage(), e);
        }

        response.setSuccess(success);
        response.setMessage(message);

        return response;
    }

    /**
     * Clears the local validator, then creates an object message with a null payload and sends it
     * with this class and the name reloadLicence. A null message is not sent, and a JMSException
     * is only logged, so the update still reports success.
     */
    private void sendReloadLicenceMessage() {
        try {
            validator = null;
            // Publishes a JMS message so other instances reload their licence
            final ObjectMessage message = wasMessagePublisher.createObjectMessage(null);
            if (message != null) {
                wasMessagePublisher.sendMessage(message, getClass(), "reloadLicence");
            }
        } catch (final JMSException e) {
            log.logp(Level.SEVERE, clsName, "sendReloadLicenceMessage", e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void reloadLicence(final ObjectMessage obj) {
        validator = null; // this will mean licence is reloaded at next call
    }

    /**
     * Checks the licence for the request URL, where the condition is (relevant (boards licence)) && (valid)
     */
    @Override
    public LicenceVerifyResponse verifyLicence(final LicenceVerifyRequest licenceVerifyRequest) {
        final String funcName = "verifyLicence";
        final String url = licenceVerifyRequest.getUrl();
        // Resolving the licence first also creates the validator, and the validity check below
        // reads its release date.
        final Licence licence = getLicence(url);

        if (url == null) {
            log.logp(Level.FINE, clsName, funcName, "URL is null");
        }
        if (licence == null) {
            log.logp(Level.FINE, clsName, funcName, "Licence is null");
        }

        // Valid requires a licence that passes the Boards, URL and release check and is not
        // expired, so a fallback licence from getLicence can still fail here.
        final boolean valid = (licence != null) && licence.isValid(ApplicationType.BOARDS, url, validator.getReleaseDate()) && !licence.isExpired();
        // Licenced asks only whether the licence is for Boards and this URL, regardless of expiry,
        // so the response can be licenced but not valid.
        final boolean licenced = (licence == null) ?false:licence.isRelevant(ApplicationType.BOARDS, url);

        return new LicenceVerifyResponse(valid, licenced);
    }

}
