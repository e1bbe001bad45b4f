/*
 * Runs the configured interceptors in list order, then reflectively invokes the no-argument action
 * method on the target.
 */
package org.cymelio.mvc;

import java.lang.reflect.Method;
import java.util.List;

public class AopChain {
	private Object target;
	private Method method;
	private List<Aop> aops;

	public Object getTarget() {
		return target;
	}

	void setTarget(Object target) {
		this.target = target;
	}

	public Method getMethod() {
		return method;
	}

	void setMethod(Method method) {
		this.method = method;
	}

	public List<Aop> getAops() {
		return aops;
	}

	void setAops(List<Aop> aops) {
		this.aops = aops;
	}

	public String execute() throws Exception{
		if (aops.size() > 0) {
			// Removing the head lets each interceptor's nested execute call reach the next one, so
			// the list is used up and the action's String return flows back through every
			// interceptor.
			Aop aop = aops.remove(0);
			return aop.execute(this);
		}
		return (String) method.invoke(target);
	}
}
