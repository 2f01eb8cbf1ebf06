/*
 * Declares lookup, create, edit and delete operations for Licence objects by string id, plus
 * listing every licence or only one client's licences.
 */
package com.caldavel.licence.generator.services;

import com.caldavel.licence.model.Licence;

import java.util.List;

public interface LicenceServiceInterface {

  
  public List<Licence> getLicencesForClient(String clientId);
 
  public Boolean deleteLicence(String licenceId);
  
  public Licence editLicence(Licence licence);

  public Licence createLicence(Licence licence);

  public Licence getLicence(String licenceId);

  public List<Licence> getAllLicences();

}
