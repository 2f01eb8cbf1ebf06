/*
 * Serializable snapshot of a Licence, built in the constructor from its dates, url list, user
 * count, unlimited and expired flags, and its licence level together with an effective level for a
 * given version. setLicenceLevels derives display names for both levels and sets the reverted flag
 * when they differ. The two query methods compare a url against the stored list and compare the
 * stored level with a required one. They and setLicenceLevels carry JsonIgnore.
 */
package com.caldavel.boards.common.model;

import com.caldavel.licence.model.Licence;
import com.caldavel.licence.model.LicenceType;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BoardsLicenceInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Long expiryDate;
	private Long maintenanceDate;
	private List<String> urls;
	private Integer licenceLevel;
	private Integer effectiveLicenceLevel;
	private Integer users;
	private boolean unlimited;
	private boolean expired;
	private boolean reverted;
	private String licenceName;
	
	private String effectiveLicenceName;
	
	public BoardsLicenceInfo(Licence licence, Long version)
	{
		//Set the default to false
		this.reverted = false;
		
		// licence must be non-null. setExpiryDate takes a primitive long, so a boxed null expiry
		// from the licence would fail with NullPointerException on unboxing. The reverted flag
		// cleared above is then recomputed by setLicenceLevels.
		setExpiryDate(licence.getExpiryDate());
		setUnlimited(licence.isUnlimited());
		setExpired(licence.isExpired());
		setMaintenanceDate(licence.getMaintenanceDate());
		setLicenceLevels(licence.getLicenceLevel(), licence.getEffectiveLevel(version));
		setUrls(licence.getUrls());
		setUsers(licence.getNumUsers());
	}
	
	public Long getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(long expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Long getMaintenanceDate() {
		return maintenanceDate;
	}

	public void setMaintenanceDate(Long maintenanceDate) {
		this.maintenanceDate = maintenanceDate;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	
	@JsonIgnore
	public boolean isLicenceValidForUrl(String current)
	{
		// Matches exactly through List.contains, so any difference in case or in a trailing slash
		// gives false. A null url or a null list also gives false.
		if(current!=null && getUrls()!=null && getUrls().contains(current))
		{
			return true;
		}
		return false;
	}
	
	@JsonIgnore
	public boolean isLicenceAtLevel(Integer licenceLevel)
	{
		// True when the stored level is at least the requested one. For example, a stored 3 with a
		// request of 2 gives true, and a request of 4 gives false. Either level being null gives
		// false.
		if(licenceLevel!=null && this.licenceLevel!=null && this.licenceLevel >= licenceLevel)
		{
			return true;
		}
		return false;
	}

	@JsonIgnore
	public void setLicenceLevels(Integer licenceLevel, Integer effectiveLicenceLevel)
	{
		this.licenceLevel = licenceLevel;
		this.licenceName = getLicenceLevelStr(licenceLevel);
		this.effectiveLicenceLevel = effectiveLicenceLevel;
		this.effectiveLicenceName = getLicenceLevelStr(effectiveLicenceLevel);
		// Reverted is true when a level exists but the effective level differs. For example, 3 and
		// 2 gives true, and so does 3 and null. A null licence level always gives false.
		setReverted(licenceLevel !=null && !licenceLevel.equals(effectiveLicenceLevel));
	}
	
	@JsonIgnore
	private static String getLicenceLevelStr(Integer licenceLevel)
	{
		// A null level maps to the fixed text Not Licenced. Otherwise the name is the label of the
		// LicenceType found by that id.
		return (licenceLevel==null?"Not Licenced":LicenceType.getLicenceTypeById(licenceLevel).getLabel());
	}
	
	public Integer getUsers() {
		return users;
	}

	public void setUsers(Integer users) {
		this.users = users;
	}

	public boolean isUnlimited() {
		return unlimited;
	}

	/**
	 * The boxed parameter is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setUnlimited(Boolean unlimited) {
		this.unlimited = unlimited;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public void setReverted(boolean reverted) {
		this.reverted = reverted;
	}

	public boolean isReverted() {
		return reverted;
	}

	public String getLicenceName() {
		return licenceName;
	}

	public String getEffectiveLicenceName() {
		return effectiveLicenceName;
	}


	/**
	 * The reverted flag is not included in this output.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("BoardsLicenceInfo [expiryDate=");
		builder.append(expiryDate);
		builder.append(", maintenanceDate=");
		builder.append(maintenanceDate);
		builder.append(", urls=");
		builder.append(urls);
		builder.append(", licenceLevel=");
		builder.append(licenceLevel);
		builder.append(", effectiveLicenceLevel=");
		builder.append(effectiveLicenceLevel);
		builder.append(", users=");
		builder.append(users);
		builder.append(", unlimited=");
		builder.append(unlimited);
		builder.append(", expired=");
		builder.append(expired);
		builder.append(", licenceName=");
		builder.append(licenceName);
		builder.append(", effectiveLicenceName=");
		builder.append(effectiveLicenceName);
		builder.append("]");
		
		return builder.toString();
	}

}
