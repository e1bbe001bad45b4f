/*
 * Holds the current request, response and character encoding for the calling thread, so
 * interceptors without direct servlet access can reach them. The filter fills it on each request
 * through the package-private setters, and getContext lazily creates one instance per thread.
 */
package org.cymelio.mvc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionContext {
	private String encoding;
	private HttpServletRequest req;
	private HttpServletResponse resp;

	public String getEncoding() {
		return encoding;
	}

	void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public HttpServletRequest getReq() {
		return req;
	}

	void setReq(HttpServletRequest req) {
		this.req = req;
	}

	public HttpServletResponse getResp() {
		return resp;
	}

	void setResp(HttpServletResponse resp) {
		this.resp = resp;
	}

	private ActionContext() {
		super();
	}
	private static ThreadLocal<ActionContext> threadLocal=new ThreadLocal<ActionContext>();
	public static ActionContext getContext(){
		// A thread's first call creates and stores the instance, and later calls on that thread
		// return the same object.
		ActionContext ac=threadLocal.get();
		if(ac==null){
			ac=new ActionContext();
			threadLocal.set(ac);
		}
		return ac;
	}
}
