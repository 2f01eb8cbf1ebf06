/*
 * Base for DAO implementations: gives each subclass a logger and class name taken from its runtime
 * class, plus three injected named-parameter JDBC templates to query through.
 */
package com.caldavel.boards.data.dao.impl;

import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public abstract class AbstractBaseDaoImpl  {

    /**
     * getClass() resolves to the subclass, so logp calls from ACLDaoImpl log "ACLDaoImpl".
     */
    protected final String clsName = getClass().getSimpleName();
    protected final Logger log = Logger.getLogger(getClass().getName());

    @Autowired
    protected NamedParameterJdbcTemplate activitiesNamedJdbcTemplate;

    @Autowired
    protected NamedParameterJdbcTemplate profilesNamedJdbcTemplate;

    @Autowired
    protected NamedParameterJdbcTemplate communitiesNamedJdbcTemplate;

}
