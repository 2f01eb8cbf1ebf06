/*
 * Reloads the endpoint credentials through the config service when Spring creates this lazily
 * initialised bean; any failure is only logged, so creating the bean still succeeds.
 */
package com.caldavel.boards.data.activitystream.impl;

import com.caldavel.boards.core.services.ConfigServiceInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Attempts to load endpoint credentials when this bean is initialised.
 * 
 */
@Service
@Lazy
public class ActivityStreamCredentialLoader {

    /** For logging. */
    protected final String clsName = this.getClass().getSimpleName();

    protected final Logger log = Logger.getLogger(this.getClass().getName());

    @Autowired
    ConfigServiceInterface configService;

    /**
     * Attempt to load endpoint credentials.
     */
    @PostConstruct
    private void init() {
        final String funcName = "init";
        log.logp(Level.INFO, clsName, funcName, "Initialising IBM SBT Connections Endpoint credentials");
        try {
            // Any exception from the reload is caught and logged at SEVERE with its stack trace,
            // so init never throws and the bean stays usable without credentials.
            configService.reloadEndpointCredentials();
        } catch (final Exception e) {
            log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
        }
    }

}
