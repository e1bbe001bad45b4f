<%@ page contentType="text/html;charset=utf-8" import="java.util.*,java.lang.reflect.Array" %>
<html><body><h1>Request attributes</h1><ul>
<% for (String key : Collections.list(request.getAttributeNames())) {
  Object value = request.getAttribute(key);
  if (key.startsWith("javax.")) continue;
  if (value != null && value.getClass().isArray()) {
    List<Object> items = new ArrayList<Object>();
    for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
    value = items;
  } %>
  <li><%= key %> = <%= value %></li>
<% } %>
</ul></body></html>
