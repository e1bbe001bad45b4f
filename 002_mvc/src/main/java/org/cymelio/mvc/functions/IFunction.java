/*
 * A chain step; if handle skips chain.execute(), later steps and the action never run.
 */
package org.cymelio.mvc.functions;

import org.cymelio.mvc.Chain;

// 功能类,通过反射获得
public interface IFunction {
    String handle(Chain chain) throws Exception;// 这里实际工作的不是handle，而chain中的执行链条
}
