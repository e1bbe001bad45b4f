/*
 * Interceptor run by AopChain; returning chain.execute() passes control onward.
 */
package org.cymelio.mvc;

public interface Aop {
	String execute(AopChain chain) throws Exception;
}
