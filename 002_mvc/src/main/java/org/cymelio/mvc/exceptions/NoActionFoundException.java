/*
 * Unchecked, so it can leave execute methods without being declared.
 */
package org.cymelio.mvc.exceptions;

public class NoActionFoundException extends RuntimeException {

  private static final long serialVersionUID = 6766712693966131695L;

  public NoActionFoundException() {
    super();
  }

  public NoActionFoundException(String msg) {
    super(msg);
  }

}
