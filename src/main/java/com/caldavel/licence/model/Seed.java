/*
 * Each constant carries a fixed code string, which ApplicationType returns through getSeedCode.
 */
package com.caldavel.licence.model;

public enum Seed {
    
    BADGES("BADGES_SEED_PLACEHOLDER"),
    BOARDS("BOARDS_SEED_PLACEHOLDER"),
    DEFAULT("DEFAULT_SEED_PLACEHOLDER");
    
    private String code;
    
    Seed(String code){
      this.code = code;
    }
    
    public String getCode() {
      return code;
    }


  }
