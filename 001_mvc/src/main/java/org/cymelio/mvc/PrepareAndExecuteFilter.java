/*
 * Front controller. At startup it reads mvc.xml from the classpath into maps of constants and
 * actions. For each request whose URI ends in a configured suffix, it maps the last URI segment to
 * an action and creates a fresh action and interceptor list. It runs them through AopChain and
 * turns the returned string into raw output, a redirect or a forward. The constants encoding and
 * suffix set the character encoding and which URIs are handled, and other requests pass down the
 * filter chain.
 */
package org.cymelio.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.cymelio.mvc.domain.ActionTag;
import org.cymelio.mvc.domain.AopTag;
import org.cymelio.mvc.domain.ConstantTag;
import org.cymelio.mvc.domain.ResultTag;

/**
* <b>function:</b>该功能用来接收请求
*/
public class PrepareAndExecuteFilter extends AbstractFilter {
	/**
	 * Keyed by the action's name attribute; a later action with the same name replaces an earlier
	 * one.
	 */
	private Map<String, ActionTag> actionTags = new HashMap<String, ActionTag>();
	private Map<String, ConstantTag> constantTags = new HashMap<String, ConstantTag>();
	@Override
	public void init(FilterConfig filterconfig) throws ServletException {
		// Both maps are written only here, so requests afterwards only read them.
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("mvc.xml");
		SAXReader reader = new SAXReader();
		Document doc;
		try {
			doc = reader.read(is);
			Element mvc = doc.getRootElement();
			Element constants = mvc.element("constants");
			if (constants != null) {
				List<Element> constantList = constants.elements("constant");
				for (Element constant : constantList) {
					String name = constant.attributeValue("name");
					String value = constant.attributeValue("value");
					// 进入集合
					ConstantTag constantTag = new ConstantTag(name, value);
					constantTags.put(name, constantTag);
				}
			}
			Element actions = mvc.element("actions");
			if (actions != null) {
				List<Element> actionList = actions.elements("action");
				for (Element action : actionList) {
					String name = action.attributeValue("name");
					String classPath = action.attributeValue("class");
					String method = action.attributeValue("method");
					// Aop children keep document order, which becomes the interceptor order at
					// request time.
					List<Element> aopList = action.elements("aop");
					List<AopTag> aopTags = new ArrayList<AopTag>();
					for (Element aop : aopList) {
						String className = aop.attributeValue("class");
						AopTag aopTag = new AopTag(className);
						aopTags.add(aopTag);
					}
					List<Element> resultList = action.elements("result");
					Map<String, ResultTag> resultTags = new HashMap<String, ResultTag>();
					for (Element result : resultList) {
						// 读取result
						String rname = result.attributeValue("name");
						String type = result.attributeValue("type");
						// The element's text content, used later as the redirect location or the
						// dispatch path.
						String content = result.getStringValue();
						// 进入集合
						ResultTag resultTag = new ResultTag(rname, type, content);
						// Looked up later with the action's return value; a repeated result name
						// keeps the last one.
						resultTags.put(rname, resultTag);
					}
					// actionTag完成
					ActionTag actionTag = new ActionTag(name, classPath, method, aopTags, resultTags);
					// 进入集合
					actionTags.put(name, actionTag);
				}
			}
		} catch (DocumentException e) {
			// A parse failure is only printed, so the maps stay empty and every suffixed request
			// then gets a 404.
			e.printStackTrace();
		}
	}
	@Override
	public void doFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		//基础准备工作，接收各个域对象
		ActionContext ac=ActionContext.getContext();
		// Stored per thread so interceptors can reach the request through
		// ActionContext.getContext().
		ac.setReq(req);
		ac.setResp(resp);
		//设置编码格式
		ConstantTag constantTag= constantTags.get("encoding");
        if(constantTag!=null){
        	ac.setEncoding(constantTag.getValue());
        	// Must come before any parameter is read, or the container has already decoded the
        	// body with its default.
        	req.setCharacterEncoding(constantTag.getValue());
        	resp.setContentType("text/html;charset=" + constantTag.getValue());
        }
        //进入MVC
        //去除后缀
        constantTag=constantTags.get("suffix");
        //后缀路径应该是执行器访问的路径
        String[] paths=new String[]{"do"};
        if(constantTag!=null){
        	//mvc.xml中你定义的后缀
        	String pathStr=constantTag.getValue();
        	// A comma-separated list: "do,action" gives ["do","action"]; nothing is trimmed, so
        	// spaces become part of a suffix.
        	paths=pathStr.split(",");
        }
        String url=req.getRequestURI();
        //最终的后缀
        String suffix=null;
        for(String path:paths){
        	// For /app/user/login.do with paths ["do"], the suffix is do; the first matching entry
        	// wins.
        	if(url.endsWith("."+path)){
        		suffix=path;
        		break;
        	}
        }
        if(suffix==null){
        	// URIs without a configured suffix reach the rest of the chain untouched.
        	chain.doFilter(req, resp);
        	return;
        }
        //和mvc.xml中的name对应
        int slashIndex=url.lastIndexOf("/");
        int dotIndex=url.lastIndexOf(".");
        // Text between the last slash and the last dot: /app/user/login.do gives login, so the
        // directory part is ignored.
        url=url.substring(slashIndex+1,dotIndex);
        //获取actionTag
        ActionTag actionTag=actionTags.get(url);
        if(actionTag==null){
        	resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no action name [" + url + "]");
        	return;
        }
        try {
			String classPath=actionTag.getClassPath();
			// A new action per request keeps instance fields per request; the class needs an
			// accessible no-arg constructor and a public no-argument method.
			Class clazz=Class.forName(classPath);
			Object action=clazz.newInstance();
			Method method=clazz.getMethod(actionTag.getMethod());
			List<AopTag> aopTags=actionTag.getAopTags();
			List<Aop> aops=new ArrayList<Aop>();
			// Interceptors are also created fresh each time, which FileUploadAop relies on because
			// it keeps parameters in an instance field.
			for(AopTag aopTag:aopTags){
				Aop aop=(Aop) Class.forName(aopTag.getClassName()).newInstance();
				aops.add(aop);
			}
			AopChain aopChain=new AopChain();
			aopChain.setTarget(action);
			aopChain.setMethod(method);
			aopChain.setAops(aops);
			String r=aopChain.execute();
			// Null ends processing without writing anything.
			if(r==null){
				return;
			}
			// The out: prefix sends the rest as the body, so "out:ok" writes ok.
			if(r.startsWith("out:")){
				r=r.substring(4);
				//负责给客户端发送响应
				resp.getWriter().write(r);
				return;
			}
			//是name值
			ResultTag resultTag=actionTag.getResultTags().get(r);
			if(resultTag==null){
				resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no result name [" + r + "]");
				return;
			}
			// Redirect uses the content as the location; types other than redirect and dispatcher
			// write nothing.
			if(resultTag.getType().equals("redirect")){
				resp.sendRedirect(resultTag.getContent());
			}else if(resultTag.getType().equals("dispatcher")){
						//参数填充完后，将控制对象中getter的值设置进request域
						Method[] allMethods=clazz.getMethods();
						// Every public getter is called, including the inherited getClass:
						// getUserName gives key userName, and getClass puts the action's Class
						// under key class.
						for(Method m:allMethods){
							String mname=m.getName();
							//如果为getter方法
							if(mname.startsWith("get")){
								Object value=m.invoke(action);
								String key=mname.substring(3);
								key=key.substring(0, 1).toLowerCase() + key.substring(1);
								//放进request域
								req.setAttribute(key, value);
							}
						}
						// Forwarding after the attributes are set lets the view read them.
						req.getRequestDispatcher(resultTag.getContent()).forward(req, resp);
					}
		} catch (Exception e) {
			// Failures in reflection, an interceptor or the action surface as a ServletException
			// wrapping the cause.
			throw new ServletException(e);
		}
	}
}
