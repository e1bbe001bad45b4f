/*
 * Builds and runs one request's chain, then turns the action's returned string into a response. It
 * creates the action class anew, puts three built-in functions ahead of any configured ones and
 * runs the chain. It then either writes the string as text, when the method carries ResponseBody,
 * or looks it up among the action's configured results to choose dispatcher, redirect or download
 * handling. The fields action, req and resp must be set before execute is called.
 */
package org.cymelio.mvc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cymelio.mvc.domain.ActionTag;
import org.cymelio.mvc.domain.FunctionTag;
import org.cymelio.mvc.domain.ResultTag;
import org.cymelio.mvc.exceptions.NoResultFoundException;
import org.cymelio.mvc.functions.FileUploadFunction;
import org.cymelio.mvc.functions.IFunction;
import org.cymelio.mvc.functions.ParamsFunction;
import org.cymelio.mvc.functions.ServletFunction;
import org.cymelio.mvc.results.DispatcherResultType;
import org.cymelio.mvc.results.DownLoadResultType;
import org.cymelio.mvc.results.RedirectResultType;
import org.cymelio.mvc.results.ResponseTextResultType;
import org.cymelio.mvc.results.ResultType;

// 调度员,controller
public class Dispatcher {

  ActionTag action;

  HttpServletRequest req;

  HttpServletResponse resp;

  public void execute() throws Exception {
    // A new action object for each request, so injected values are not shared between requests;
    // the class needs an accessible no-arg constructor.
    Object targetAction = Class.forName(action.getClasspath()).newInstance();
    String method = action.getMethod();
    // This order fixes what runs first: uploads, then servlet objects, then request parameters,
    // then the configured functions in document order.
    List<IFunction> fs = new ArrayList<IFunction>();
    fs.add(new FileUploadFunction());
    fs.add(new ServletFunction());
    fs.add(new ParamsFunction());

    if (action.getFs() != null && action.getFs().size() > 0) {
      for (FunctionTag tag : action.getFs()) {
        IFunction f = (IFunction) Class.forName(tag.getClasspath()).newInstance();
        fs.add(f);
      }
    }

    Chain chain = new Chain();
    chain.targetAction = targetAction;
    chain.method = method;
    chain.fs = fs;
    chain.req = req;
    chain.resp = resp;

    String resultStr = chain.execute();// 通过反射实际执行action了,且获取到的是要去的下一个页面字符串

    ResultType result = null;

    // getMethod finds only public methods, so the action method must be public and take no
    // arguments, the same lookup Chain makes.
    Method m = targetAction.getClass().getMethod(method);// 再取一次action方法,只是为了获取上面的注解

    if (m.getAnnotation(ResponseBody.class) != null) {// 这里没有再执行action，只是获取了action注解
      ResponseTextResultType responseText = new ResponseTextResultType();
      responseText.resp = resp;
      responseText.text = resultStr;
      result = responseText;
    } else {
      // Example: an action returning "success" uses the result named success.
      ResultTag tag = action.getRs().get(resultStr);// 根据resultStr找到result,
      // result1...等
      if (tag == null) {
        throw new NoResultFoundException();
      }

      String text = tag.getText();
      String type = tag.getType();
      // A missing or empty type means dispatcher, and the result text is passed as requestStr.
      if (type == null || type.equals("") || type.equals("dispatcher")) { // dispatcher
        DispatcherResultType dispatcher = new DispatcherResultType();
        dispatcher.req = req;
        dispatcher.targetAction = targetAction;
        dispatcher.requestStr = text;
        dispatcher.resp = resp;
        result = dispatcher;
      } else if (type.equals("redirect")) { // redirect
        RedirectResultType redirect = new RedirectResultType();
        redirect.requestStr = text;
        redirect.resp = resp;
        result = redirect;
      } else if (type.equals("download")) { // download
        DownLoadResultType download = new DownLoadResultType();
        download.resp = resp;
        download.targetAction = targetAction;
        result = download;
      }
    }
    executeResponse(result);
  }

  public void executeResponse(ResultType result) throws Exception {
    result.execute();
  }

}
