/*
 * Copies request parameters into the action's public one-argument setters, keyed by property name,
 * and then continues the chain. It handles String, int and their arrays directly. It builds other
 * types with a no-arg constructor and fills them recursively from the same parameters.
 */
package org.cymelio.mvc.functions;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.cymelio.mvc.Chain;
import org.cymelio.mvc.Transient;

public class ParamsFunction implements IFunction {

  HttpServletRequest req;// 因为setParams类是一个递归函数，所以这个设置为类属性，不用request不断传递就行了

  @Override
  public String handle(Chain chain) throws Exception {
    req = chain.req;
    setParams(chain.targetAction);

    return chain.execute();
  }

  // 反射
  private void setParams(Object obj) throws IllegalAccessException, IllegalArgumentException,
      InvocationTargetException, InstantiationException, NoSuchMethodException, SecurityException {

    Method[] ms = obj.getClass().getMethods();// 获取对象的所有public方法
    for (Method m : ms) {
      String mname = m.getName();
      if (mname.startsWith("set")) {
        Class<?>[] types = m.getParameterTypes();
        if (types.length == 1) {
          // set的参数
          String key = mname.substring(3);
          if (key.length() == 1) {
            key = key.toLowerCase();
          } else {
            key = key.substring(0, 1).toLowerCase() + key.substring(1);
          }
          // 参数值
          Object value = null;
          Class<?> type = types[0];

          if (type == String.class) {
            String _value = req.getParameter(key);
            // An empty string counts as absent, so a blank field never overwrites the action's
            // value.
            if (_value != null && !_value.equals("")) {
              value = _value;
            }
          } else if (type == String[].class) {
            String[] _value = req.getParameterValues(key);
            if (_value != null && _value.length > 0) {
              value = _value;
            }
          } else if (type == int.class || type == Integer.class) {
            String _value = req.getParameter(key);
            // Non-numeric text throws NumberFormatException out through the chain.
            if (_value != null && !_value.equals("")) {
              value = Integer.parseInt(_value);
            }
          } else if (type == int[].class || type == Integer[].class) {
            String[] _value = req.getParameterValues(key);
            if (_value != null && _value.length > 0) {
              // Every value is parsed, so one non-numeric entry fails the whole array.
              Object is = Array.newInstance(type.getComponentType(), _value.length);
              for (int i = 0; i < _value.length; i++) {
                Array.set(is, i, Integer.parseInt(_value[i]));
              }
              value = is;
            }
          } else {
            // 带@Transient标注的跳过
            if (m.getAnnotation(Transient.class) != null) {
              continue;
            }
            // A failure in the constructor or the nested fill skips this setter; otherwise the new
            // object is set whether or not any parameter matched.
            try {
              value = type.newInstance();
              setParams(value);
            } catch (Exception e) {
              continue;
            }
          }

          // Null means nothing was supplied, so the setter is not called.
          if (value != null) {
            m.invoke(obj, value);
          }

        }
      }
    }

  }

}
