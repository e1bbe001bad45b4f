/*
 * Returns "input" before the action runs when the target action has no name, and otherwise goes on
 * down the chain.
 */
package org.cymelio.mvc.example;

import org.cymelio.mvc.Chain;
import org.cymelio.mvc.functions.IFunction;

public class CheckFunction implements IFunction {

  @Override
  public String handle(Chain chain) throws Exception {
    // The cast assumes the chain's target is a `UserAction`; any other action throws
    // `ClassCastException`.
    if (((UserAction) chain.targetAction).getName() == null) {
      return "input";
    }
    return chain.execute();
  }
}
