/*
 * Runs the servlet through Spring mocks, from mapping lookup to response. It checks reloading of
 * an edited mapping, 404s for unknown names, functions that run or cut short an action, injection
 * of servlet objects, setter binding from parameters and multipart parts, file download, and an
 * exception for a missing result. Each test starts from a freshly initialised servlet and a new
 * response.
 */
package org.cymelio.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.servlet.ServletException;

import org.cymelio.mvc.example.User;
import org.cymelio.mvc.exceptions.NoResultFoundException;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class PrepareAndExecuteServletTest {
  private PrepareAndExecuteServlet servlet;

  private MockHttpServletResponse resp;

  @Before
  public void init() throws Exception {
    servlet = new PrepareAndExecuteServlet();
    servlet.init(new MockServletConfig());
    resp = new MockHttpServletResponse();
  }

  /**
   * The servlet path is set to the full path because the mapping lookup is expected to use it.
   * Params come in name/value pairs, so an odd count throws.
   */
  private MockHttpServletRequest request(String path, String... params) {
    MockHttpServletRequest req = new MockHttpServletRequest("GET", path);
    req.setServletPath(path);
    for (int i = 0; i < params.length; i += 2) {
      req.addParameter(params[i], params[i + 1]);
    }
    return req;
  }

  private MockHttpServletResponse service(String path, String... params) throws Exception {
    servlet.service(request(path, params), resp);
    return resp;
  }

  private MockHttpServletResponse upload(String fields) throws Exception {
    MockHttpServletRequest req = request("/user/upload.action");
    req.setMethod("POST");
    req.setContentType("multipart/form-data; boundary=XyZ");
    // Each "<" opens a new part with a form-data header, and the closing boundary is appended.
    // Values containing "<" would break the body.
    req.setContent(fields.replace("<", "--XyZ\r\nContent-Disposition: form-data; name=\"").concat("--XyZ--\r\n").getBytes("utf-8"));
    servlet.service(req, resp);
    return resp;
  }

  /**
   * The `reload` constant is true, which is what lets a rewritten file take effect without calling
   * `init` again.
   */
  private void writeMapping(File dir, String action) throws Exception {
    Files.write(new File(dir, "mvc.xml").toPath(), ("<mvc><constant name=\"reload\" value=\"true\"/><action name=\""
        + action + "\" class=\"org.cymelio.mvc.example.UserAction\" method=\"login\">"
        + "<result name=\"success\">/" + action + ".jsp</result></action></mvc>").getBytes("utf-8"));
  }

  @Test
  public void reloadReadsAnEditedMappingOnTheNextRequest() throws Exception {
    File dir = Files.createTempDirectory("mvc").toFile();
    ClassLoader old = Thread.currentThread().getContextClassLoader();
    // A null parent limits the loader to the bootstrap classes plus the temp directory, so mvc.xml
    // resolves only to the file written here.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, null));
    try {
      writeMapping(dir, "first");
      // `init` runs again so the servlet reads the temp-directory mapping.
      servlet.init(new MockServletConfig());
      assertEquals("/first.jsp", service("/first.action").getForwardedUrl());
      // Renaming the action to "second" and getting its forward without calling `init` again shows
      // that the mapping is read again on the request.
      writeMapping(dir, "second");
      resp = new MockHttpServletResponse();
      assertEquals("/second.jsp", service("/second.action").getForwardedUrl());
    } finally {
      Thread.currentThread().setContextClassLoader(old);
    }
  }

  @Test
  public void unknownActionAnswers404() throws Exception {
    assertEquals(404, service("/user/nope.action").getStatus());
    // The name is the servlet path without its leading slash and suffix, so "/user/nope.action"
    // becomes "user/nope".
    assertEquals("no action name [user/nope]", resp.getErrorMessage());
  }

  @Test
  public void ownFunctionRunsAfterParamsAndMayAnswerAlone() throws Exception {
    // With a name the action's "success" forward applies; without one, `CheckFunction` answers
    // "input", which is expected to redirect.
    assertEquals("/show.jsp", service("/user/login.action", "name", "Tom").getForwardedUrl());
    // A fresh response is needed because the first call already holds a forward.
    resp = new MockHttpServletResponse();
    assertEquals("/index.html", service("/user/login.action").getRedirectedUrl());
  }

  @Test
  public void servletFunctionHandsOnRequestResponseSessionAndContext() throws Exception {
    MockHttpServletRequest req = request("/user/hello.action", "name", "Tom");
    servlet.service(req, resp);
    // A `@ResponseBody` return value is written as the body. The header checks that the injected
    // session and response are the live ones.
    assertEquals("hello Tom at /user/hello.action in MockServletContext", resp.getContentAsString());
    assertEquals(req.getSession().getId(), resp.getHeader("X-Session"));
    assertEquals("text/html;charset=utf-8", resp.getContentType());
  }

  @Test
  public void paramsFunctionFillsSettersAndNestedObjects() throws Exception {
    // An empty `age` becomes 0 on the `int` setter, while an empty `email` leaves the nested
    // user's email null.
    MockHttpServletRequest req = request("/user/login.action", "name", "Tom", "age", "", "username", "tom",
        "email", "");
    req.addParameter("hobbies", "chess", "go");
    req.addParameter("scores", "1", "2");
    req.addParameter("ids", "3", "4");
    servlet.service(req, resp);
    assertArrayEquals(new String[] {"chess", "go"}, (String[]) req.getAttribute("hobbies"));
    assertEquals(0, req.getAttribute("age"));
    assertArrayEquals(new int[] {1, 2}, (int[]) req.getAttribute("scores"));
    assertArrayEquals(new Integer[] {3, 4}, (Integer[]) req.getAttribute("ids"));
    User user = (User) req.getAttribute("user");
    assertEquals("tom", user.getUsername());
    assertNull(user.getEmail());
    // `setAdmin` is marked `@Transient`, so no `admin` parameter binding happens and the getter
    // gives null.
    assertNull(req.getAttribute("admin"));
  }

  @Test
  public void fileUploadFunctionFillsFieldsStreamsAndFileNames() throws Exception {
    upload("<name\"\r\n\r\nTomé\r\n<hobbies\"\r\n\r\nchess\r\n<hobbies\"\r\n\r\ngo\r\n"
        + "<age\"\r\n\r\n30\r\n<scores\"\r\n\r\n1\r\n<scores\"\r\n\r\n2\r\n<ids\"\r\n\r\n3\r\n"
        + "<file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nAAA\r\n"
        + "<files\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\nBB\r\n"
        + "<files\"; filename=\"c.txt\"\r\nContent-Type: text/plain\r\n\r\nC\r\n");
    // Repeated parts fill arrays in order, and each stream is paired with the `...FileName` value
    // at the same index.
    assertEquals("Tomé [chess, go] 30 [1, 2] [3]\na.txt AAA\nb.txt BB\nc.txt C", resp.getContentAsString());
    resp = new MockHttpServletResponse();
    // With only an empty age, every other field stays unset and `read(null)` gives "", hence "null
    // null 0 null null\nnull ".
    assertEquals("null null 0 null null\nnull ", upload("<age\"\r\n\r\n\r\n").getContentAsString());
  }

  @Test
  public void downloadSendsTheStreamAsAnAttachment() throws Exception {
    // The header takes its filename from `getFileName()`, and the body is the stream from
    // `getInputStream()`.
    service("/download.action", "fileName", "notes.txt", "text", "hello");
    assertEquals("attachment;filename=notes.txt", resp.getHeader("Content-Disposition"));
    assertEquals("hello", resp.getContentAsString());
  }

  @Test
  public void missingResultAnswersWithAnError() throws Exception {
    // Unlike a 404, a result name with no mapping is expected to reach the caller as a
    // `ServletException` caused by `NoResultFoundException`.
    ServletException e = assertThrows(ServletException.class, () -> service("/user/lost.action"));
    assertTrue(e.getCause() instanceof NoResultFoundException);
  }
}
