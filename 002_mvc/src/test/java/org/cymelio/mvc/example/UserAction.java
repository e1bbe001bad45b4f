/*
 * Serves as the example action the servlet routes to. Before a method runs, it receives the
 * request, response, session and context through the `Need...` callbacks, and its setters are
 * filled from parameters or multipart parts. Methods marked `@ResponseBody` return the body text;
 * the others return a result name that picks a mapped result.
 */
package org.cymelio.mvc.example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.cymelio.mvc.NeedContext;
import org.cymelio.mvc.NeedRequest;
import org.cymelio.mvc.NeedResponse;
import org.cymelio.mvc.NeedSession;
import org.cymelio.mvc.ResponseBody;
import org.cymelio.mvc.Transient;

public class UserAction implements NeedRequest, NeedResponse, NeedSession, NeedContext {
  private HttpServletRequest request;

  private HttpServletResponse response;

  private HttpSession session;

  private ServletContext context;

  private String name;

  private String[] hobbies;

  private int age;

  private int[] scores;

  private Integer[] ids;

  private User user;

  private User admin;

  private InputStream file;

  /**
   * The "FileName" suffix on the field name pairs it with `file`. For example, a part named file
   * with filename a.txt sets both.
   */
  private String fileFileName;

  private InputStream[] files;

  /**
   * Holds names in the same index order as `files`, so `filesFileName[i]` names `files[i]`.
   */
  private String[] filesFileName;

  public String login() {
    return "success";
  }

  /**
   * Depends on `response`, `session` and `request` having been injected before the call, or these
   * lines throw `NullPointerException`.
   */
  @ResponseBody
  public String hello() {
    response.setHeader("X-Session", session.getId());
    return "hello " + name + " at " + request.getRequestURI() + " in " + context.getServletContextName();
  }

  @ResponseBody
  public String upload() throws IOException {
    StringBuilder sb = new StringBuilder().append(name).append(' ').append(Arrays.toString(hobbies))
        .append(' ').append(age).append(' ').append(Arrays.toString(scores)).append(' ').append(Arrays.toString(ids));
    // Runs even when no file was sent: `fileFileName` then prints "null" and `read(null)` adds "".
    sb.append('\n').append(fileFileName).append(' ').append(read(file));
    // The null check lets a request with no `files` parts skip the loop. Each stream is assumed to
    // have a matching name at the same index.
    for (int i = 0; files != null && i < files.length; i++) {
      sb.append('\n').append(filesFileName[i]).append(' ').append(read(files[i]));
    }
    return sb.toString();
  }

  public String lost() {
    return "nothing";
  }

  /**
   * Reads the stream through to its end and decodes the bytes as utf-8; a null stream yields "".
   */
  private static String read(InputStream is) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b; is != null && (b = is.read()) != -1;) {
      out.write(b);
    }
    return out.toString("utf-8");
  }

  /**
   * Each `need...` method only stores the object it is given, for use by later action methods.
   */
  public void needRequest(HttpServletRequest request) {
    this.request = request;
  }

  public void needResponse(HttpServletResponse response) {
    this.response = response;
  }

  public void needSession(HttpSession session) {
    this.session = session;
  }

  public void needContext(ServletContext context) {
    this.context = context;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String[] getHobbies() {
    return hobbies;
  }

  public void setHobbies(String[] hobbies) {
    this.hobbies = hobbies;
  }

  public int getAge() {
    return age;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public int[] getScores() {
    return scores;
  }

  public void setScores(int[] scores) {
    this.scores = scores;
  }

  public Integer[] getIds() {
    return ids;
  }

  public void setIds(Integer[] ids) {
    this.ids = ids;
  }

  /**
   * Has no field or getter, so a matching parameter is consumed and nothing comes back.
   */
  public void setActive(boolean active) {
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public User getAdmin() {
    return admin;
  }

  /**
   * The marker keeps binding from calling this setter, as the test's null `admin` attribute shows.
   */
  @Transient
  public void setAdmin(User admin) {
    this.admin = admin;
  }

  public void setFile(InputStream file) {
    this.file = file;
  }

  public void setFileFileName(String fileFileName) {
    this.fileFileName = fileFileName;
  }

  public void setFiles(InputStream[] files) {
    this.files = files;
  }

  public void setFilesFileName(String[] filesFileName) {
    this.filesFileName = filesFileName;
  }
}
