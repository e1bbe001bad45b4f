/*
 * Writes text to the response as UTF-8 HTML, setting the content type before getWriter so the
 * charset applies.
 */
package org.cymelio.mvc.results;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ResponseTextResultType implements ResultType {

	public HttpServletResponse resp;
	public String text;

	public void execute() throws IOException {
		resp.setContentType("text/html;charset=utf-8");
		resp.getWriter().print(text);
	}

}
