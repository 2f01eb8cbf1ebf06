/*
 * Declares string encryption and decryption, each keyed by a seed string.
 */
package com.caldavel.licence.generator.services;

public interface EncrypterServiceInterface {

  public String encrypt(String stringToEncrypt, String seed);
  
  public String decrypt(String stringToDecrypt, String seed);
  
}
