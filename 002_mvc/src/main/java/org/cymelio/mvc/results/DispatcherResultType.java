/*
 * Publishes the result of each public no-argument getter on the action as a request attribute,
 * then forwards to the path in requestStr.
 */
package org.cymelio.mvc.results;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DispatcherResultType implements ResultType {
	public String requestStr;
	public HttpServletRequest req;
	public HttpServletResponse resp;
	public Object targetAction;

	public void execute() throws Exception {
		Method[] ms = targetAction.getClass().getMethods();
		for (Method m : ms) {
			String mname = m.getName();
			// Inherited getters count too, so getClass adds an attribute named class.
			if (mname.startsWith("get")
					&& (m.getParameterTypes().length == 0 && m.getReturnType() != null)) {
				Object value = m.invoke(targetAction);
				String key = mname.substring(3);
				// Strips get and lowercases the first letter, so getUserName gives userName and
				// getX gives x.
				if (key.length() == 1) {
					key = key.toLowerCase();
				} else {
					key = key.substring(0,1).toLowerCase()+key.substring(1);
				}
				req.setAttribute(key, value);

			}
		}
		req.getRequestDispatcher(requestStr).forward(req, resp);
	}
}
