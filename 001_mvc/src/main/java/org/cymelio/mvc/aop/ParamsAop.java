/*
 * Interceptor that fills an action's public setters from ordinary request parameters before
 * continuing the chain. It converts values to String, int or double, to their boxed forms or to
 * arrays of these. A setter whose type directly implements Data receives a new instance filled the
 * same way from the same parameter names.
 */
package org.cymelio.mvc.aop;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.cymelio.mvc.ActionContext;
import org.cymelio.mvc.Aop;
import org.cymelio.mvc.AopChain;
import org.cymelio.mvc.Data;

/**
* 
* <b>function:</b>模型驱动的AOP
 */
public class ParamsAop implements Aop {

	@Override
	public String execute(AopChain chain) throws Exception {
		// 模型驱动
		// user.username
		// 通过模型驱动对象获取其中的setter方法，然后填充参数
				//获取请求参数
				setParams(chain.getTarget());
		return chain.execute();
	}
	private void setParams(Object target) throws Exception{
		Method[] allMethods = target.getClass().getMethods();
		for (Method m : allMethods) {
			String mname = m.getName();
			if (mname.startsWith("set")) {
				String key = mname.substring(3);
				key = key.substring(0, 1).toLowerCase() + key.substring(1);
				// The setter name gives the parameter name, so setUserName reads userName;
				// getParameterValues returns every value of a repeated name.
				String[] values = ActionContext.getContext().getReq().getParameterValues(key);
				Object value = null;
				Class paramType = m.getParameterTypes()[0];
				if (paramType == String[].class) {
					if (values == null || values.length == 0) {
						continue;
					}
					value = values;
				} else if (paramType == String.class) {
					if (values == null || values.length == 0) {
						continue;
					}
					value = values[0];
				} else if (paramType == int[].class || paramType == Integer[].class) {
					if (values == null || values.length == 0) {
						continue;
					}
					Object nums = Array.newInstance(paramType.getComponentType(), values.length);
					for (int j = 0; j < values.length; j++) {
						// Each value is parsed, so unparsable text throws and the filter reports
						// it as a ServletException.
						Array.set(nums, j, Integer.parseInt(values[j]));
					}
					value = nums;
				} else if (paramType == int.class || paramType == Integer.class) {
					// A blank first value skips the setter, so an empty form field doesn't fail to
					// parse.
					if (values == null || values.length == 0 || values[0].equals("")) {
						continue;
					}
					value = Integer.parseInt(values[0]);
				} else if (paramType == double[].class || paramType == Double[].class) {
					if (values == null || values.length == 0) {
						continue;
					}
					Object nums = Array.newInstance(paramType.getComponentType(), values.length);
					for (int j = 0; j < values.length; j++) {
						Array.set(nums, j, Double.parseDouble(values[j]));
					}
					value = nums;
				} else if (paramType == double.class || paramType == Double.class) {
					if (values == null || values.length == 0 || values[0].equals("")) {
						continue;
					}
					value = Double.parseDouble(values[0]);
				} else {
					//封装数据
					Class[] interfaces=paramType.getInterfaces();
					for(Class iface:interfaces){
						if(iface==Data.class){
							//数据类型
							Object obj=paramType.newInstance();
							// The recursion reads the same request names, so the action and its
							// Data property receive the same value for fields named alike.
							setParams(obj);
							value=obj;
						}
					}
					if(value==null){
						continue;
					}
				}
				// Value is never null here, because every branch that found nothing continued
				// earlier.
				m.invoke(target, value);
			}
		}
	}
}
