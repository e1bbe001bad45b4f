/*
 * Stops the aop chain with "input" when the action has no name, and otherwise hands on to the rest
 * of the chain.
 */
package org.cymelio.mvc.example;

import org.cymelio.mvc.Aop;
import org.cymelio.mvc.AopChain;

public class CheckAop implements Aop {
	@Override
	public String execute(AopChain chain) throws Exception {
		// The cast assumes the target is a `UserAction`; any other target throws
		// `ClassCastException`.
		if (((UserAction) chain.getTarget()).getName() == null) {
			return "input";
		}
		return chain.execute();
	}
}
