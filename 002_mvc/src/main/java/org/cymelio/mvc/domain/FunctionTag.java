/*
 * Names one function class to run around an action.
 */
package org.cymelio.mvc.domain;

public class FunctionTag {
  private String classpath;

  public FunctionTag(String classpath) {
    this.classpath = classpath;
  }

  public String getClasspath() {
    return classpath;
  }
}
