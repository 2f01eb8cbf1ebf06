package com.caldavel.boards.data.activitystream.impl;

import com.caldavel.boards.common.events.request.GetConfigRequest;
import com.caldavel.boards.common.model.AdminConfigurationObject;
import com.caldavel.boards.core.services.ConfigServiceInterface;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class just provide parameters set in admin service. Most of the parameters are ActivityStream-related, but there
 * are also other parameters like sending email notifications. Every preference defaults to true when no admin
 * configuration is available.
 * 
 */
@Component
public class NotificationPreferences {

    /** Service object for config. */
    @Autowired
    ConfigServiceInterface config;

    /**
     * The configuration is looked up again on every call, with no caching, so a changed admin
     * setting takes effect at the next preference check.
     */
    private AdminConfigurationObject getAdminConfig() {
        return config.getConfiguration(new GetConfigRequest(null)).getConfig().getAdminConfig();
    }

    /**
     * Spring fills in the config field only after construction, so it must not be used in this
     * constructor.
     */
    public NotificationPreferences() {
        super();
    }

    // =========================================================================
    /**
     * Post activity stream entry when entry is created.
     * 
     * @return boolean
     */
    public boolean postASEntryCreate() {
        // Only an existing admin config with this flag turned off gives false; a null admin config
        // means true. The config is fetched twice, and when the first result is not null the
        // second fetch decides the flag.
        if (getAdminConfig() != null && !getAdminConfig().isAsEntryCreate()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when entry is updated.
     * 
     * @return boolean
     */
    public boolean postASEntryUpdate() {
        // This and every preference below use the same default-true rule as postASEntryCreate,
        // each checking its own flag.
        if (getAdminConfig() != null && !getAdminConfig().isAsEntryUpdate()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when ToDo is created.
     * 
     * @return boolean
     */
    public boolean postASToDoCreate() {
        if (getAdminConfig() != null && !getAdminConfig().isAsToDoCreate()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when ToDo is updated.
     * 
     * @return boolean
     */
    public boolean postASToDoUpdate() {
        if (getAdminConfig() != null && !getAdminConfig().isAsToDoUpdate()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when ToDo is assigned/re-assigned.
     * 
     * @return boolean
     */
    public boolean postASToDoAssigned() {
        if (getAdminConfig() != null && !getAdminConfig().isAsToDoAssigned()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when ToDo is completed.
     * 
     * @return boolean
     */
    public boolean postASToDoComplete() {
        if (getAdminConfig() != null && !getAdminConfig().isAsToDoComplete()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when ToDo is re-opened.
     * 
     * @return boolean
     */
    public boolean postASToDoReopen() {
        if (getAdminConfig() != null && !getAdminConfig().isAsToDoReopen()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when comment is created.
     * 
     * @return boolean
     */
    public boolean postASCommentCreate() {
        if (getAdminConfig() != null && !getAdminConfig().isAsCommentCreate()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when comment is updated.
     * 
     * @return boolean
     */
    public boolean postASCommentUpdate() {
        if (getAdminConfig() != null && !getAdminConfig().isAsCommentUpdate()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when some members are created for the Board.
     * 
     * @return boolean
     */
    public boolean postASMemberCreate() {
        if (getAdminConfig() != null && !getAdminConfig().isAsMemberCreate()) {
            return false;
        }
        else {
            return true;
        }
    }

    // =========================================================================
    /**
     * Post activity stream entry when a mention (@'ing someone) happens
     * 
     * @return boolean
     */
    public boolean postASMentions() {
        if (getAdminConfig() != null && !getAdminConfig().isAsMention()) {
            return false;
        }
        else {
            return true;
        }
    }
    
    // =========================================================================
    /**
     * Send emails whenever activity related to the boards happens.
     * 
     * @return boolean
     */
    public boolean sendEmails() {
        // This flag gates sending email rather than an activity stream post, but keeps the same
        // default of true when no admin config exists.
        if (getAdminConfig() != null && !getAdminConfig().isSendEmails()) {
            return false;
        }
        else {
            return true;
        }
    }    

}
