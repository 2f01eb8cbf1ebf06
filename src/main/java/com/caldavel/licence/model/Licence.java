package com.caldavel.licence.model;

import com.caldavel.licence.utils.SpringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.JsonMappingException;

public class Licence implements Serializable {

  private static final long serialVersionUID = 1L;
  
  private String id;
  private Integer licenceLevel;
  private Integer numUsers;
  private Long expiryDate;
  private Long maintenanceDate;
  private String clientId;
  private Long created;
  private String urlStr;
  private Integer applicationId;
  
  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public Integer getLicenceLevel() {
    return licenceLevel;
  }

  public void setLicenceLevel(Integer licenceLevel) {
    this.licenceLevel = licenceLevel;
  }

  public Integer getNumUsers() {
    return numUsers;
  }

  public void setNumUsers(Integer numUsers) {
    this.numUsers = numUsers;
  }

  public Long getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(Long expiryDate) {
    this.expiryDate = expiryDate;
  }

  public Long getMaintenanceDate() {
    return maintenanceDate;
  }

  public void setMaintenanceDate(Long maintenanceDate) {
    this.maintenanceDate = maintenanceDate;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }
  
  public String getClientId() {
    return clientId;
  }
  
  public void setCreated(Long created) {
    this.created = created;
  }
  
  public Long getCreated() {
    return created;
  }
  
  /**
   * Sets the comma separated list of urls the licence applies to.
   * @param urlStr
   */
  public void setUrlStr(String urlStr) {
    this.urlStr = urlStr;
  }
  
  /**
   * @return the comma separated list of urls the licence applies to.
   */
  public String getUrlStr() {
    return urlStr;
  }

  public void setApplicationId(Integer applicationId) {
    this.applicationId = applicationId;
    
  }

  public Integer getApplicationId() {
    return applicationId;
  }

  @JsonIgnore
  public List<String> getUrls() {
    // Splits on commas and trims the spaces around each entry, so "a.test , b.test" gives two
    // URLs.
    return Arrays.asList(getUrlStr().trim().split("\\s*,\\s*"));
  }

  @JsonIgnore
  public boolean containsURL(String url) {
 
    if (url != null && url.startsWith("www.")){
      url = url.substring(4);
    }
    // A null or empty url counts as contained, so it matches every licence.
    if (getUrls() != null && (getUrls().contains(url) || (url == null || url.length() == 0 ) || matchesWildCard(getUrls(),url))) {
      return true;
    }
    return false;
  }
  
  @JsonIgnore
  private boolean matchesWildCard(List<String> urls, String url) {
    boolean match = false;
    // turn "*" and "?" wildcards into a regular expression
    for (String queryStr : urls ){
      if (queryStr.contains("*") || queryStr.contains("?")){
        // Dots are escaped first so the dots added by the next two replacements stay regex
        // wildcards. "*.host.test" becomes ".*\.host\.test". That matches "api.host.test" but not
        // "host.test", because String.matches needs the whole url to match.
        queryStr = queryStr.replaceAll("\\.", "\\\\.");
        queryStr = queryStr.replaceAll("\\*", ".*");
        // "?" stands for zero or one character, not exactly one.
        queryStr = queryStr.replaceAll("\\?", ".?");
        if (url.matches(queryStr)){
          match = true;
          break;
        }
      }
    }
    return match;
  }

  @JsonIgnore
  public boolean isExpired() {
    // The unlimited check comes first so a null expiry date is never unboxed. An expiry equal to
    // the current time still counts as valid.
    if (isUnlimited() || getExpiryDate() >= System.currentTimeMillis()) {
      return false;
    }
    return true;
  }
  
  @JsonIgnore
  public boolean isInMaintenance(Long releaseDate) {
    // The comparison is strict, so a maintenance date equal to the release date counts as out of
    // maintenance.
    if (getMaintenanceDate() >  releaseDate) {
      return true;
    }
    return false;
  }
  
  @JsonIgnore
  public String toJsonStr() throws JsonGenerationException, JsonMappingException, IOException {
    return SpringUtils.getJSONFromObject(this);
  }
  
  @JsonIgnore
  /**
   * Is the licence relevant and its maintenance covering the release date.
   * @param applicationType
   * @param url
   * @param releaseDate
   */
  public boolean isValid(ApplicationType applicationType, String url, Long releaseDate){
    if (isRelevant(applicationType, url) && isInMaintenance(releaseDate)){
      return true;
    }else {
      return false;
    }
  }

  @JsonIgnore
  /**
   * Does the licence match the application type and the url.
   * @param applicationType
   * @param url
   */
  public boolean isRelevant(ApplicationType applicationType, String url){
    if (getApplicationId()==applicationType.getId() && containsURL(url)){
      return true;
    }else {
      return false;
    }
  }

  @JsonIgnore
  /**
   * Is the licence relevant and out of maintenance.
   * @param applicationType
   * @param url
   * @param releaseDate
   */
  public boolean isRelevantAndOutOfMaintenance(ApplicationType applicationType, String url, Long releaseDate){
    if (isRelevant(applicationType, url) && !isInMaintenance(releaseDate)){
      return true;
    }else {
      return false;
    }
  }

  @JsonIgnore
  /**
   * Is the licence relevant and out of date.
   * @param applicationType
   * @param url
   */
  public boolean isRelevantAndExpired(ApplicationType applicationType, String url){
    if (isRelevant(applicationType, url) && isExpired()){
      return true;
    }else {
      return false;
    }
  }
  
  @JsonIgnore
  /**
   * is the type unlimited (i.e no expiry)
   */
  public boolean isUnlimited() {
    if (getExpiryDate() == null || getExpiryDate()==0){
        return true;
    }
    return false;
  }
  
  @JsonIgnore
  public Integer getEffectiveLevel(long releaseDate){
    // Maintenance is checked before expiry, so an expired licence outside maintenance gives null,
    // not FREE.
    if (!isInMaintenance(releaseDate)){
      return null;
    }
    if (isExpired()) {
      return LicenceType.FREE.getId();
    }
    return getLicenceLevel();
  }
  
  @JsonIgnore
  public static Licence getHigherLicence(Licence licence1, Licence licence2){
    Licence higherLicence = licence1;
    if (higherLicence == null || 
        //scenario 1, choose licence with higher level.
        licence2.getLicenceLevel() > higherLicence.getLicenceLevel() ||
        //scenario 2, levels are the same, the licence that is unlimited or expires later is chosen.
        (licence2.getLicenceLevel().equals(higherLicence.getLicenceLevel()) && 
            (! higherLicence.isUnlimited() && (licence2.isUnlimited() || licence2.getExpiryDate() > higherLicence.getExpiryDate()))) ||
        //scenario 3, levels and expiry are the same, the licence with the later maintenance date is chosen.
        (licence2.getLicenceLevel().equals(higherLicence.getLicenceLevel()) && 
         licence2.isUnlimited() == higherLicence.isUnlimited() &&
         Objects.equals(licence2.getExpiryDate(), higherLicence.getExpiryDate()) &&
         licence2.getMaintenanceDate()> higherLicence.getMaintenanceDate())
         
       ) 
   
    {
      higherLicence = licence2;
    }
    return higherLicence;
  }
  
	@Override
	public String toString() {
		return "Licence [licenceLevel=" + LicenceType.getLicenceTypeById(licenceLevel).getLabel()
				+ ", numUsers=" + numUsers
				+ ", expiryDate=" + (expiryDate!=null?new Date(expiryDate):"Unlimited")
				+ ", maintenanceDate=" + new Date(maintenanceDate)
				+ ", urlStr=" + urlStr
				+ ", applicationId=" + ApplicationType.getApplicationTypeById(applicationId)
				+ "]";
	}
  
}
