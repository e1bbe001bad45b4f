/*
 * Front servlet for every *.action request: it turns the servlet path into an action name, looks
 * it up in the MappingReader built at init, and hands a match to a new Dispatcher, answering 404
 * otherwise.
 */
package org.cymelio.mvc;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cymelio.mvc.domain.ActionTag;
import org.cymelio.mvc.domain.ConstantTag;

@WebServlet(value="*.action",loadOnStartup=0)
public class PrepareAndExecuteServlet extends HttpServlet {
  private static final long serialVersionUID = 2923089229819581807L;

  MappingReader reader;

  @Override
  public void init() throws ServletException {
    reader = new MappingReader();
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    // Setting constant reload to true rebuilds the mapping on every request, so edits to mvc.xml
    // apply without a restart.
    ConstantTag c = reader.cs.get("reload");
    if (c != null && c.getValue().equals("true")) {
      reader = new MappingReader();
    }
    // Example: /user/login.action gives user/login, dropping the text from the last dot on and the
    // leading slash.
    String path = req.getServletPath();
    int dot = path.lastIndexOf(".");
    if (dot != -1) {
      path = path.substring(0, dot);
    }
    path = path.substring(1);

    ActionTag action = reader.as.get(path);
    if (action == null) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no action name [" + path + "]");
      return;
    } else {
      Dispatcher dispatcher = new Dispatcher();
      dispatcher.req = req;
      dispatcher.resp = resp;
      dispatcher.action = action;
      try {
        dispatcher.execute();
      } catch (Exception e) {
        throw new ServletException(e);
      }
    }

  }

}
