/*
 * Describes one action outcome by its type and text, such as a target path.
 */
package org.cymelio.mvc.domain;

public class ResultTag {
  private String name;

  private String type;

  private String text;

  public ResultTag(String name, String type, String text) {
    this.name = name;
    this.type = type;
    this.text = text;
  }

  public String getType() {
    return type;
  }

  public String getText() {
    return text;
  }
}
