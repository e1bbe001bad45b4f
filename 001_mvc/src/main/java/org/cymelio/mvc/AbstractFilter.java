/*
 * Lets subclasses handle only HTTP request and response types by turning the generic filter
 * callback into an abstract HTTP-typed `doFilter`. It also gives `destroy` an empty body, so
 * subclasses need not supply one.
 */
package org.cymelio.mvc;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFilter implements Filter {
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		// The casts throw `ClassCastException` for any request or response that is not HTTP, so
		// this filter only works inside an HTTP servlet container.
		doFilter((HttpServletRequest) req, (HttpServletResponse) resp, chain);
	}

	public abstract void doFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain chain)
			throws IOException, ServletException;

	@Override
	public void destroy() {
	}
}
