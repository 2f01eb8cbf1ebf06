/*
 * Lists the applications a licence can cover, each with a numeric id, a display name, a seed and
 * the licence types it offers. Jackson writes a constant through ApplicationTypeSerializer, and
 * getApplicationTypeById maps a stored numeric id back to its constant.
 */
package com.caldavel.licence.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(using = ApplicationTypeSerializer.class)
public enum ApplicationType implements Serializable{
  
  BADGES(1, "Badges", Seed.BADGES, Arrays.asList(LicenceType.STANDARD, LicenceType.ENTERPRISE) ),
  ANALYTICS(2, "Analytics", Seed.BADGES, Arrays.asList(LicenceType.ENTERPRISE)),
  BOARDS(3, "Boards", Seed.BOARDS, Arrays.asList(LicenceType.ENTERPRISE));
  
  private Integer id;
  private String name;
  private Seed seed;
  private List<LicenceType> licenceTypes;
  

  
  ApplicationType(int id, String name, Seed seed, List<LicenceType> licenceTypes){
    this.id = id;
    this.name = name;
    this.seed = seed;
    this.licenceTypes = licenceTypes;
  }
  
  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getSeedCode() {
    return seed.getCode();
  }

  /**
   * Scans values() in order. An id with no constant, such as 4, yields null, so callers must check
   * the result before using it.
   */
  public static ApplicationType getApplicationTypeById(int id) {
    for (ApplicationType appType: ApplicationType.values()){
      if(appType.getId()==id){
        return appType;
      }
    }
    return null;
  }
  
  public List<LicenceType> getLicenceTypes(){
    return licenceTypes;
  }
  
 
}
