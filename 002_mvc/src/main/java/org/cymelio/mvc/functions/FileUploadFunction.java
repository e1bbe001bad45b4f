/*
 * Parses a multipart request with Commons FileUpload, grouping form values and uploaded file
 * streams into lists keyed by field name. It then injects them into the action through its public
 * one-argument setters before continuing the chain. Each file field also records its client file
 * names under the field name plus "FileName". If parsing fails, the function warns and continues
 * the chain, so non-multipart requests pass through. The params map belongs to one instance, and
 * Dispatcher creates a new one for each request.
 */
package org.cymelio.mvc.functions;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.cymelio.mvc.Chain;
import org.cymelio.mvc.Transient;

// 解析multipart请求，把表单字段和上传的文件注入到action的setter方法中
public class FileUploadFunction implements IFunction {

  /**
   * Form values and file names are held as List<String>, file streams as List<InputStream>, each
   * keyed by field name.
   */
  private Map<String, Object> params = new HashMap<String, Object>();

  @Override
  public String handle(Chain chain) throws Exception {

    DiskFileItemFactory factory = new DiskFileItemFactory();

    ServletFileUpload upload = new ServletFileUpload(factory);

    List<FileItem> fis = null;
    try {
      // Any parse failure is caught here and treated as a request that is not multipart.
      fis = upload.parseRequest(chain.req);
    } catch (Exception e) {
      System.err
          .println("[warning] the request doesn't contain a multipart/form-data or multipart/mixed stream, content type header is null");
      return chain.execute();
    }

    for (FileItem fi : fis) {

      if (fi.isFormField()) {

        String key = fi.getFieldName();
        String value = fi.getString("utf-8");
        Object v = params.get(key);
        if (v == null) {//没有就新建，有就接着添加
          List<String> list = new ArrayList<String>();
          list.add(value);
          params.put(key, list);
        } else {
          List<String> list = (List<String>) v;
          list.add(value);
        }

      } else {
        // 文件以流的形式保存
        String key = fi.getFieldName();
        // The stream is stored unread for the action to consume.
        InputStream is = fi.getInputStream();

        String fileName = fi.getName();

        Object v = params.get(key);
        if (v == null) {
          List<InputStream> list = new ArrayList<InputStream>();
          list.add(is);
          params.put(key, list);
        } else {
          List<InputStream> list = (List<InputStream>) v;
          list.add(is);
        }

        // Example: a file field photo also fills photoFileName, so setPhotoFileName(String) gets
        // the first file's name.
        String fileNameKey = key + "FileName";
        Object fileNameValue = params.get(fileNameKey);
        if (fileNameValue == null) {
          List<String> list = new ArrayList<String>();
          list.add(fileName);
          params.put(fileNameKey, list);
        } else {
          List<String> list = (List<String>) fileNameValue;
          list.add(fileName);
        }
      }
    }

    setParams(chain.targetAction);

    return chain.execute();
  }

  // 反射
  private void setParams(Object obj) throws IllegalAccessException, IllegalArgumentException,
      InvocationTargetException, InstantiationException {

    Method[] ms = obj.getClass().getMethods();
    for (Method m : ms) {
      String mname = m.getName();
      if (mname.startsWith("set")) {
        Class<?>[] types = m.getParameterTypes();
        if (types.length == 1) {//只处理只有一个参数的set方法
          // set的参数
          String key = mname.substring(3);
          if (key.length() == 1) {
            key = key.toLowerCase();
          } else {
            key = key.substring(0, 1).toLowerCase() + key.substring(1);
          }
          // 从参数里来获取的这个参数的值是什么？
          Object value = null;
          Class<?> type = types[0];

          // Single-value types take the first entry; array types take all entries in request
          // order.
          if (type == String.class) {
            List<String> _value = (List<String>) params.get(key);
            if (_value != null && _value.size() > 0) {
              value = _value.get(0);
            }
          } else if (type == String[].class) {
            List<String> _value = (List<String>) params.get(key);
            if (_value != null && _value.size() > 0) {
              value = _value.toArray(new String[0]);
            }
          } else if (type == int.class || type == Integer.class) {
            List<String> _value = (List<String>) params.get(key);
            // An empty first value leaves an int setter uncalled; a non-numeric value throws
            // NumberFormatException.
            if (_value != null && _value.size() > 0 && !_value.get(0).equals("")) {
              value = Integer.parseInt(_value.get(0));
            }
          } else if (type == int[].class || type == Integer[].class) {
            List<String> _value = (List<String>) params.get(key);
            if (_value != null && _value.size() > 0) {
              String[] ss = _value.toArray(new String[0]);
              // The component type is int or Integer, so Array.set unboxes or stores each parsed
              // value to match.
              Object is = Array.newInstance(type.getComponentType(), ss.length);
              for (int i = 0; i < ss.length; i++) {
                Array.set(is, i, Integer.parseInt(ss[i]));
              }
              value = is;
            }
          } else if (type == InputStream.class) {
            List<InputStream> _value = (List<InputStream>) params.get(key);
            if (_value != null && _value.size() > 0) {
              value = _value.get(0);
            }
          } else if (type == InputStream[].class) {
            List<InputStream> _value = (List<InputStream>) params.get(key);
            if (_value != null && _value.size() > 0) {
              value = _value.toArray(new InputStream[0]);
            }
          } else {// 其他类型：创建对象并递归注入
            // 带@Transient标注的跳过
            if (m.getAnnotation(Transient.class) != null) {
              continue;
            } else {
              try {
                value = type.newInstance();
              } catch (Exception e) {
                continue;
              }
              setParams(value);
            }
          }

          // Null means no data, so the setter is not called and the field keeps its current value.
          if (value != null) {
            m.invoke(obj, value);
          }

        }
      }
    }

  }

}
