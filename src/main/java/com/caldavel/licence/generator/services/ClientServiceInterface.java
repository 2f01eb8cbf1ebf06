package com.caldavel.licence.generator.services;

import com.caldavel.licence.model.Client;
import com.caldavel.licence.model.Licence;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Operations on clients, plus turning their licences into a string and checking such a string.
 */
public interface ClientServiceInterface {

  /**
   * Return a client object.
   * @param clientId
   * @return A Client object.
   */
  public Client getClient(String clientId);

  public Client editClient(Client client);

  /**
   * Delete a Client and all its licences.
   * @param clientId client id.
   * @return true if deletion successful.
   */
  public boolean deleteClient(String clientId);

  public Client createClient(Client client);

  /**
   * Return all Clients.
   * @return A list of client objects.
   */
  public List<Client> getAllClients();
  
  /**
   * Verify that a licence is valid concerning URLs and application id.
   * @param encryptedStr
   * @return The list of valid licences.
   * @throws JsonGenerationException
   * @throws JsonMappingException
   * @throws IOException
   */
  public List<Licence> verifyLicence(String encryptedStr) throws JsonGenerationException, JsonMappingException, IOException;

  /**
   * Builds the licence string for a client. It can fail with the Jackson JSON exceptions or an
   * IOException.
   */
  public String getLicencesStr(Client client) throws JsonGenerationException, JsonMappingException, IOException;

}
