/*
 * Holds one action mapping: the class path and method to call, results keyed by the name the
 * method returns, and function entries kept in list order. The `name` is stored but has no getter
 * here.
 */
package org.cymelio.mvc.domain;

import java.util.List;
import java.util.Map;

public class ActionTag {
  private String name;

  private String classpath;

  private String method;

  private Map<String, ResultTag> rs;

  private List<FunctionTag> fs;

  public ActionTag(String name, String classpath, String method, Map<String, ResultTag> rs,
      List<FunctionTag> fs) {
    this.name = name;
    this.classpath = classpath;
    this.method = method;
    this.rs = rs;
    this.fs = fs;
  }

  public String getClasspath() {
    return classpath;
  }

  public String getMethod() {
    return method;
  }

  public Map<String, ResultTag> getRs() {
    return rs;
  }

  public List<FunctionTag> getFs() {
    return fs;
  }
}
