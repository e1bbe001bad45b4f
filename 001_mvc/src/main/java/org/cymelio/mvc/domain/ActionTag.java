/*
 * Holds one parsed action mapping: the class path to instantiate, the method to call, the aop
 * entries in their list order, and the result tags keyed by the result name the method returns.
 */
package org.cymelio.mvc.domain;

import java.util.List;
import java.util.Map;

public class ActionTag {
	private String name;
	private String classPath;
	private String method;
	private List<AopTag> aopTags;
	private Map<String, ResultTag> resultTags;

	public ActionTag(String name, String classPath, String method, List<AopTag> aopTags,
			Map<String, ResultTag> resultTags) {
		this.name = name;
		this.classPath = classPath;
		this.method = method;
		this.aopTags = aopTags;
		this.resultTags = resultTags;
	}

	public String getClassPath() {
		return classPath;
	}

	public String getMethod() {
		return method;
	}

	public List<AopTag> getAopTags() {
		return aopTags;
	}

	public Map<String, ResultTag> getResultTags() {
		return resultTags;
	}
}
