/*
 * Unchecked; Dispatcher throws it when the action's return string matches no configured result.
 */
package org.cymelio.mvc.exceptions;

public class NoResultFoundException extends RuntimeException {

  private static final long serialVersionUID = 6766712693966131695L;

  public NoResultFoundException() {
    super();
  }

  public NoResultFoundException(String msg) {
    super(msg);
  }

}
