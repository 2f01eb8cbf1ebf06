/*
 * Ranks licence tiers by numeric id: FREE is 0, STANDARD is 1 and ENTERPRISE is 2. The comparison
 * methods compare these ids. Jackson writes a constant through LicenceTypeSerializer, and
 * getLicenceTypeById maps a stored id back to its constant.
 */
package com.caldavel.licence.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(using = LicenceTypeSerializer.class)
public enum LicenceType implements Serializable {
  
	FREE(0, "Free"),
	STANDARD(1, "Standard"),
	ENTERPRISE(2, "Enterprise");
	
	private Integer id;
	private String label;
	

	LicenceType(int id, String label){
		setId(id);
		setLabel(label);
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@JsonIgnore
  public boolean isGreaterOrEqual(LicenceType licence) {
	  if (getId() >= licence.getId()){
	    return true;
	  }
	  return false;
  }
	
	@JsonIgnore
  public boolean isLessThanEqualTo(Integer licence) {
    // True when the given id is at or above this tier; STANDARD with 2 gives true, with 0 false,
    // and a null id gives false.
    if (licence != null && licence >= getId()){
      return true;
    }
    return false;
  }

  @JsonIgnore
  public boolean is(Integer licenceTypeId) {
    // Comparing intValue() results tests the numbers rather than the Integer references.
    if (licenceTypeId != null && licenceTypeId.intValue()==getId().intValue()){
      return true;
    }
    return false;
  }
  
  public static LicenceType getLicenceTypeById(int id) {
    for (LicenceType licenceType: LicenceType.values()){
      if(licenceType.getId()==id){
        return licenceType;
      }
    }
    // Reached only when no constant has the given id.
    return null;
  }

}
