/*
 * Interceptor for multipart requests. It parses the body with Commons FileUpload and groups text
 * fields and uploaded files into lists by field name. It then fills the action's public setters
 * from those lists before continuing the chain. A setter whose type directly implements Data gets
 * a new instance filled recursively from the same field names. A request that isn't multipart
 * skips filling and continues directly.
 */
package org.cymelio.mvc.aop;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase.InvalidContentTypeException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.cymelio.mvc.ActionContext;
import org.cymelio.mvc.Aop;
import org.cymelio.mvc.AopChain;
import org.cymelio.mvc.Data;
import org.cymelio.mvc.fileupload.CymelioFile;

public class FileUploadAop implements Aop {
	/**
	 * Field name to a List of String for form fields or a List of CymelioFile for files; as an
	 * instance field, it relies on the filter creating a new interceptor per request.
	 */
	Map<String, Object> params = new HashMap<String, Object>();
	@Override
	public String execute(AopChain chain) throws Exception {
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		try {
			// The request comes from the thread's ActionContext, so the filter must have stored it
			// first.
			List<FileItem> fis = upload.parseRequest(ActionContext.getContext().getReq());
			for(FileItem fi:fis){
				if(fi.isFormField()){
					String key = fi.getFieldName();
					// Decodes with the encoding constant from mvc.xml, which the filter sets only
					// when configured.
					String value = fi.getString(ActionContext.getContext().getEncoding());
					List<String> ss = (List<String>) params.get(key);
					if (ss == null) {
						ss = new ArrayList<String>();
						params.put(key, ss);
					}
					// A repeated field name appends, so several checkboxes give several values in
					// submission order.
					ss.add(value);
				}else{
					String key=fi.getFieldName();
					String filename=fi.getName();
					long size=fi.getSize();
					String type=fi.getContentType();
					InputStream is=fi.getInputStream();
					// The item's stream is handed to CymelioFile so the action can read the
					// uploaded content.
					CymelioFile file=new CymelioFile(filename, type, size, is);
					List<CymelioFile> ss = (List<CymelioFile>) params.get(key);
					if (ss == null) {
						ss = new ArrayList<CymelioFile>();
						params.put(key, ss);
					}
					ss.add(file);
				}
			}
			setParams(chain.getTarget());
		} catch (InvalidContentTypeException e) {
			
		}
		// Reached both after filling and when parseRequest rejects a non-multipart request, so the
		// action still runs.
		return chain.execute();
	}
	/**
	 * For each public setXxx, the name xxx with a lowercased first letter selects a list from
	 * params; setters with no list or an unsupported type are skipped.
	 */
	private void setParams(Object target) throws Exception{
		Method[] allMethods = target.getClass().getMethods();
		for (Method m : allMethods) {
			String mname = m.getName();
			if (mname.startsWith("set")) {
				String key = mname.substring(3);
				key = key.substring(0, 1).toLowerCase() + key.substring(1);
				Object values = params.get(key);
				Object value = null;
				// Only the first parameter type is examined, so every public method starting with
				// set must take at least one argument.
				Class paramType = m.getParameterTypes()[0];
				if (paramType == String[].class) {
					if (values == null) {
						continue;
					}
					List<String> ss = (List<String>) values;
					// String[] receives all values in order, while a String setter gets only the
					// first.
					value = ss.toArray(new String[0]);
				} else if (paramType == String.class) {
					if (values == null) {
						continue;
					}
					List<String> ss = (List<String>) values;
					value = ss.get(0);
				} else if (paramType == int[].class || paramType == Integer[].class) {
					if (values == null) {
						continue;
					}
					List<String> ss = (List<String>) values;
					String[] array = ss.toArray(new String[0]);
					// Array.newInstance with the component type builds int[] or Integer[] alike:
					// values ["1","2"] give {1,2}, and non-numeric text throws
					// NumberFormatException.
					Object nums = Array.newInstance(paramType.getComponentType(), array.length);
					for (int j = 0; j < array.length; j++) {
						Array.set(nums, j, Integer.parseInt(array[j]));
					}
					value = nums;
				} else if (paramType == int.class || paramType == Integer.class) {
					// An empty first value leaves the property unset instead of failing to parse.
					if (values == null || ((List<String>) values).get(0).equals("")) {
						continue;
					}
					List<String> ss = (List<String>) values;
					value = Integer.parseInt(ss.get(0));
				} else if (paramType == double[].class || paramType == Double[].class) {
					if (values == null) {
						continue;
					}
					List<String> ss = (List<String>) values;
					String[] array = ss.toArray(new String[0]);
					Object nums = Array.newInstance(paramType.getComponentType(), array.length);
					for (int j = 0; j < array.length; j++) {
						Array.set(nums, j, Double.parseDouble(array[j]));
					}
					value = nums;
				} else if (paramType == double.class || paramType == Double.class) {
					if (values == null || ((List<String>) values).get(0).equals("")) {
						continue;
					}
					List<String> ss = (List<String>) values;
					value = Double.parseDouble(ss.get(0));
				}else if (paramType == CymelioFile[].class) {
					if (values == null) {
						continue;
					}
					List<CymelioFile> ss = (List<CymelioFile>) values;
					value = ss.toArray(new CymelioFile[0]);
				}else if (paramType == CymelioFile.class) {
					if (values == null) {
						continue;
					}
					List<CymelioFile> ss = (List<CymelioFile>) values;
					value = ss.get(0);
				} else {
					// 封装数据
					Class[] interfaces = paramType.getInterfaces();
					for (Class iface : interfaces) {
						if (iface == Data.class) {
							// 数据类型
							Object obj = paramType.newInstance();
							// The nested object reads the same flat field names, so its
							// setUsername takes field username, not user.username.
							setParams(obj);
							value = obj;
						}
					}
					if (value == null) {
						continue;
					}
				}
				m.invoke(target, value);
			}
		}
	}
}
