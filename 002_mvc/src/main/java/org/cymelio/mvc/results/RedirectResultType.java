/*
 * Redirects the browser to requestStr, and the new request carries none of the current request's
 * attributes.
 */
package org.cymelio.mvc.results;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class RedirectResultType implements ResultType {

	@Override
	public void execute() throws IOException {
		resp.sendRedirect(requestStr);
	}

	public String requestStr;
	public HttpServletResponse resp;

}
