/*
 * Describes one action outcome: a result type and its content, such as a target path.
 */
package org.cymelio.mvc.domain;

public class ResultTag {
	private String name;
	private String type;
	private String content;

	public ResultTag(String name, String type, String content) {
		this.name = name;
		this.type = type;
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
