/*
 * A nested bean bound from username and email parameters.
 */
package org.cymelio.mvc.example;

public class User {
  private String username;

  private String email;

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  /**
   * Unset fields print as "null", for example "tom <null>".
   */
  public String toString() {
    return username + " <" + email + ">";
  }
}
