/*
 * Checked exception for an expired user licence, so callers must catch or declare it. Its four
 * constructors pass the message and cause straight to Exception.
 */
package com.caldavel.licence.model.exceptions;

/**
 * If the user licence expires. 
 *
 */
public class ExpiredLicenceException extends Exception {

  private static final long serialVersionUID = 1L;
  
  public ExpiredLicenceException(){
    super();
  }
  
  public ExpiredLicenceException(String argMessage, Throwable argCause){
    super(argMessage, argCause);
  }

  public ExpiredLicenceException(String argMessage){
    super(argMessage);
  }

  public ExpiredLicenceException(Throwable argCause){
    super(argCause);
  }

}
