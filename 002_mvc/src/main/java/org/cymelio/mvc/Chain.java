/*
 * Runs the request's functions ahead of the action, using up fs as it goes; the last call invokes
 * the configured public no-arg method, and its String returns back out through every function.
 */
package org.cymelio.mvc;

import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cymelio.mvc.functions.IFunction;

// 功能链
public class Chain {
  public Object targetAction;

  public String method;

  public List<IFunction> fs;

  public HttpServletRequest req;

  public HttpServletResponse resp;

  public String execute() throws Exception {// 实际上整个功能链，工作的动力在这里,execute()函数的最里面那一层，通过反射直接执行action方法
    if (fs.size() > 0) {
      // Because steps are removed, fs must be a mutable list.
      IFunction f = fs.remove(0);// 取出并移除第一个
      return f.handle(this);
    } else {
      Method m = targetAction.getClass().getMethod(method);
      return (String) m.invoke(targetAction);
    }
  }

}
