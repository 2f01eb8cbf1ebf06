/*
 * Checked exception for expired licence maintenance, so callers must catch or declare it. Its four
 * constructors pass the message and cause straight to Exception.
 */
package com.caldavel.licence.model.exceptions;

/**
 * If the licence maintenance expires. 
 *
 */
public class MaintenanceExpiredException extends Exception {

  private static final long serialVersionUID = 1L;
  
  public MaintenanceExpiredException(){
    super();
  }
  
  public MaintenanceExpiredException(String argMessage, Throwable argCause){
    super(argMessage, argCause);
  }

  public MaintenanceExpiredException(String argMessage){
    super(argMessage);
  }

  public MaintenanceExpiredException(Throwable argCause){
    super(argCause);
  }

}
