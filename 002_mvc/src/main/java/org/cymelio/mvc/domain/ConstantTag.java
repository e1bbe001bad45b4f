/*
 * Holds one named configuration constant, such as a reload flag, as a string.
 */
package org.cymelio.mvc.domain;

public class ConstantTag {
  private String name;

  private String value;

  public ConstantTag(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
