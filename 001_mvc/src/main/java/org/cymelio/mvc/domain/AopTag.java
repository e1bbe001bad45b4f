/*
 * Names one aop class to run before an action.
 */
package org.cymelio.mvc.domain;

public class AopTag {
	private String className;

	public AopTag(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
}
