/*
 * Serializable settings bean whose fields all start with built-in defaults, so a fresh instance
 * works before any setter runs. Each setting is a private field with a getter and a setter. The
 * setters only overwrite the field and do no validation. Two settings are nullable Boolean
 * wrappers rather than primitives, so callers can tell an unset value from an explicit true or
 * false. The group of boolean flags with the as prefix all default to true. toString renders only
 * some of the fields in name=value form.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;

public class AdminConfigurationObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to 5, and setPollingDelay stores any int, including zero or negatives, without
	 * checks.
	 */
	private int pollingDelay = 5;
	
	/**
	 * Both polling flags default to false. They are independent fields, and nothing here keeps
	 * them consistent with each other.
	 */
	private boolean forceShortPoll = false;
	
	private boolean longPollSupported = false;
	
	/**
	 * Nullable wrapper whose default is null, kept distinct from false. Readers of getUseGen4Theme
	 * must handle three states, because unboxing null throws NullPointerException.
	 */
	private Boolean useGen4Theme = null;
	
	/**
	 * Follows the same three-state rule as useGen4Theme, so check for null before unboxing.
	 */
	private Boolean useMultiAssigned = null;
	
	/**
	 * Defaults to 10 and, like pollingDelay, is stored without any range check.
	 */
	private int editTime = 10;
	
	/**
	 * Email sending is on by default, and the built-in sender name and address below apply until
	 * their setters replace them.
	 */
	private boolean sendEmails			= true;
	private String emailSenderName		= "Boards";
	private String emailSenderAddress	= "boards@no-reply.com";
	
	/**
	 * Both standalone flags default to false, and the two setters change them independently.
	 */
	private boolean standaloneHeader	= false;
	private boolean standaloneByCookie	= false;

	/**
	 * Every as-prefixed flag starts true, so each one must be switched off explicitly.
	 */
	private boolean asEntryCreate = true;
	private boolean asEntryUpdate = true;
	private boolean asToDoCreate = true;
	private boolean asToDoUpdate = true;
	private boolean asToDoAssigned = true;
	private boolean asToDoComplete = true;
	private boolean asToDoReopen = true;
	private boolean asCommentCreate = true;
	private boolean asCommentUpdate = true;
	private boolean asMemberCreate = true;
	private boolean asMention = true;
	
	/**
	 * Boxed Integer that defaults to 1. setDefaultTileColorId accepts null, so
	 * getDefaultTileColorId may return null after such a call.
	 */
	private Integer defaultTileColorId = 1;


	
	
	public int getPollingDelay() {
		return pollingDelay;
	}

	public void setPollingDelay(int pollingDelay) {
		this.pollingDelay = pollingDelay;
	}

	public boolean isForceShortPoll() {
		return forceShortPoll;
	}

	public void setForceShortPoll(boolean forceShortPoll) {
		this.forceShortPoll = forceShortPoll;
	}

	public void setLongPollSupported(boolean longPollSupported) {
		this.longPollSupported = longPollSupported;
	}

	
	public void setUseGen4Theme(Boolean useGen4Theme) {
		this.useGen4Theme = useGen4Theme;
	}
	
	public Boolean getUseGen4Theme() {
		return useGen4Theme;
	}
	
	public void setUseMultiAssigned(Boolean useMultiAssigned) {
		this.useMultiAssigned = useMultiAssigned;
	}
	
	public Boolean getUseMultiAssigned() {
		return useMultiAssigned;
	}

	public boolean isLongPollSupported() {
		return longPollSupported;
	}


	
	public void setEditTime(int editTime) {
		this.editTime = editTime;
	}

	public int getEditTime() {
		return editTime;
	}
	

	public boolean isSendEmails() {
		return sendEmails;
	}

	/**
	 * The parameter name differs from the field, but the value is written to sendEmails.
	 */
	public void setSendEmails(boolean enableEmails) {
		this.sendEmails = enableEmails;
	}

	public String getEmailSenderName() {
		return emailSenderName;
	}

	public void setEmailSenderName(String emailSenderName) {
		this.emailSenderName = emailSenderName;
	}

	public String getEmailSenderAddress() {
		return emailSenderAddress;
	}

	public void setEmailSenderAddress(String emailSenderAddress) {
		this.emailSenderAddress = emailSenderAddress;
	}


	public void setStandaloneHeader(boolean standaloneHeader) {
		this.standaloneHeader = standaloneHeader;
	}

	public void setStandaloneByCookie(boolean standaloneByCookie) {
		this.standaloneByCookie = standaloneByCookie;
	}

	public boolean isStandaloneByCookie() {
		return standaloneByCookie;
	}
	
	public boolean isStandaloneHeader()
	{
		return standaloneHeader;
	}

	
	public boolean isAsEntryCreate() {
		return asEntryCreate;
	}

	public void setAsEntryCreate(boolean asEntryCreate) {
		this.asEntryCreate = asEntryCreate;
	}

	public boolean isAsEntryUpdate() {
		return asEntryUpdate;
	}

	public void setAsEntryUpdate(boolean asEntryUpdate) {
		this.asEntryUpdate = asEntryUpdate;
	}

	public boolean isAsToDoCreate() {
		return asToDoCreate;
	}

	public void setAsToDoCreate(boolean asToDoCreate) {
		this.asToDoCreate = asToDoCreate;
	}

	public boolean isAsToDoUpdate() {
		return asToDoUpdate;
	}

	public void setAsToDoUpdate(boolean asToDoUpdate) {
		this.asToDoUpdate = asToDoUpdate;
	}

	public void setAsToDoAssigned(boolean asToDoAssigned) {
		this.asToDoAssigned = asToDoAssigned;
	}
	
	public boolean isAsToDoAssigned() {
		return asToDoAssigned;
	}

	public boolean isAsToDoComplete() {
		return asToDoComplete;
	}

	public void setAsToDoComplete(boolean asToDoComplete) {
		this.asToDoComplete = asToDoComplete;
	}

	public boolean isAsToDoReopen() {
		return asToDoReopen;
	}

	public void setAsToDoReopen(boolean asToDoReopen) {
		this.asToDoReopen = asToDoReopen;
	}

	public boolean isAsCommentCreate() {
		return asCommentCreate;
	}

	public void setAsCommentCreate(boolean asCommentCreate) {
		this.asCommentCreate = asCommentCreate;
	}

	public boolean isAsCommentUpdate() {
		return asCommentUpdate;
	}

	public void setAsCommentUpdate(boolean asCommentUpdate) {
		this.asCommentUpdate = asCommentUpdate;
	}

	public boolean isAsMemberCreate() {
		return asMemberCreate;
	}

	public void setAsMemberCreate(boolean asMemberCreate) {
		this.asMemberCreate = asMemberCreate;
	}
	
	public boolean isAsMention() {
		return asMention;
	}

	public void setAsMention(boolean asMention) {
		this.asMention = asMention;
	}
	
	public void setDefaultTileColorId(Integer defaultTileColorId) {
		this.defaultTileColorId = defaultTileColorId;
	}

	public Integer getDefaultTileColorId() {
		return defaultTileColorId;
	}
	/**
	 * Prints polling settings, most as-flags and the tile colour id. It leaves out asToDoAssigned,
	 * asMention, both nullable Boolean settings, editTime, the email settings and the standalone
	 * flags.
	 */
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("AdminConfigurationObject [pollingDelay=");
		builder.append(pollingDelay);
		builder.append(", forceShortPoll=");
		builder.append(forceShortPoll);
		builder.append(", longPollSupported=");
		builder.append(longPollSupported);
		builder.append(", asEntryCreate=");
		builder.append(asEntryCreate);
		builder.append(", asEntryUpdate=");
		builder.append(asEntryUpdate);
		builder.append(", asToDoCreate=");
		builder.append(asToDoCreate);
		builder.append(", asToDoUpdate=");
		builder.append(asToDoUpdate);
		builder.append(", asToDoComplete=");
		builder.append(asToDoComplete);
		builder.append(", asToDoReopen=");
		builder.append(asToDoReopen);
		builder.append(", asCommentCreate=");
		builder.append(asCommentCreate);
		builder.append(", asCommentUpdate=");
		builder.append(asCommentUpdate);
		builder.append(", asMemberCreate=");
		builder.append(asMemberCreate);
		builder.append(", defaultTileColorId=");
		builder.append(defaultTileColorId);
		builder.append("]");
		return builder.toString();
	}

}
