/*
 * Streams the action's file to the client as an attachment, getting the stream and the file name
 * by reflection from the action's getInputStream and getFileName.
 */
package org.cymelio.mvc.results;

import java.io.InputStream;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletResponse;

public class DownLoadResultType implements ResultType {
	public Object targetAction;
	public HttpServletResponse resp;

	public void execute() throws Exception {
		// getMethod throws NoSuchMethodException if the action lacks either public getter.
		Method m = targetAction.getClass().getMethod("getInputStream");
		InputStream is = (InputStream) m.invoke(targetAction);
		m = targetAction.getClass().getMethod("getFileName");
		String fileName = (String) m.invoke(targetAction);
		resp.setHeader("Content-Disposition", "attachment;filename=" + fileName);// 以附件形式向客户端写一个文件
		int b;
		while ((b = is.read()) != -1) {
			resp.getOutputStream().write(b);
		}
		resp.getOutputStream().flush();
		is.close();
	}

}
