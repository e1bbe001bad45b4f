/*
 * Loads the mvc.xml resource with dom4j on each construction and indexes it into two maps. Actions
 * are keyed by name, and each holds its results keyed by result name and its function class names
 * in document order. Constants are keyed by name. External entities and external DTD loading are
 * switched off on the parser before reading.
 */
package org.cymelio.mvc;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.cymelio.mvc.domain.ActionTag;
import org.cymelio.mvc.domain.ConstantTag;
import org.cymelio.mvc.domain.FunctionTag;
import org.cymelio.mvc.domain.ResultTag;
import org.xml.sax.SAXException;

public class MappingReader {

  Document document = null;

  Map<String, ConstantTag> cs = new HashMap<String, ConstantTag>();

  Map<String, ActionTag> as = new HashMap<String, ActionTag>();

  public MappingReader() {

    // mvc.xml must sit at the root of the classpath.
    InputStream is =
        Thread.currentThread().getContextClassLoader().getResourceAsStream("mvc.xml");

    SAXReader reader = new SAXReader();
    try {
      // 禁止加载外部实体和外部DTD
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (SAXException e) {
      e.printStackTrace();
    }
    try {
      // A parse failure is only printed, and document is left null.
      document = reader.read(is);
    } catch (DocumentException e) {
      e.printStackTrace();
    }

    readAction();
    readConstant();

  }

  private void readConstant() {
    // The paths are relative to the document, so the root element must be mvc.
    List<Element> elements = document.selectNodes("mvc/constant");
    for (Element element : elements) {
      String name = element.attributeValue("name");
      String value = element.attributeValue("value");

      ConstantTag constantTag = new ConstantTag(name, value);

      cs.put(name, constantTag);

    }
  }

  private void readAction() {

    List<Element> elements = document.selectNodes("mvc/action");
    for (Element element : elements) {
      String name = element.attributeValue("name");
      String classpath = element.attributeValue("class");
      String method = element.attributeValue("method");

      Map<String, ResultTag> rs = new HashMap<String, ResultTag>();
      List<Element> resultElements = element.selectNodes("result");
      for (Element e : resultElements) {
        String rname = e.attributeValue("name");
        String type = e.attributeValue("type");
        // The element's full text content, such as a page path, becomes the result text.
        String text = e.getStringValue();
        ResultTag resultTag = new ResultTag(rname, type, text);
        // A repeated result name replaces the earlier one; the same holds for actions and
        // constants.
        rs.put(rname, resultTag);
      }

      // Functions keep their document order, and Dispatcher appends them in that order.
      List<FunctionTag> fs = new ArrayList<FunctionTag>();
      List<Element> functionElements = element.selectNodes("function");
      for (Element e : functionElements) {
        String classname = e.attributeValue("class");
        FunctionTag functionTag = new FunctionTag(classname);
        fs.add(functionTag);
      }

      ActionTag actionTag = new ActionTag(name, classpath, method, rs, fs);

      as.put(name, actionTag);

    }

  }
}
