/*
 * Pairs each request outcome with an int code: SUCCESS is 0, ERROR is -1.
 */
package com.galtetro.lite.model;

/**
 * Request Status
 */
public enum ResponseStatus {

  SUCCESS(0), ERROR(-1);

  int status;

  ResponseStatus(int status) {
    this.status = status;
  }
}
