package org.cymelio.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.cymelio.mvc.example.User;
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

  private void writeMapping(File dir, String action) throws Exception {
    Files.write(new File(dir, "mvc.xml").toPath(), ("<mvc><constant name=\"reload\" value=\"true\"/><action name=\""
        + action + "\" class=\"org.cymelio.mvc.example.UserAction\" method=\"login\">"
        + "<result name=\"success\">/" + action + ".jsp</result></action></mvc>").getBytes("utf-8"));
  }

  @Test
  public void reloadReadsAnEditedMappingOnTheNextRequest() throws Exception {
    File dir = Files.createTempDirectory("mvc").toFile();
    ClassLoader old = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, null));
    try {
      writeMapping(dir, "first");
      servlet.init(new MockServletConfig());
      assertEquals("/first.jsp", service("/first.action").getForwardedUrl());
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
    assertEquals("no action name [user/nope]", resp.getErrorMessage());
  }

  @Test
  public void ownFunctionRunsAfterParamsAndMayAnswerAlone() throws Exception {
    assertEquals("/show.jsp", service("/user/login.action", "name", "Tom").getForwardedUrl());
    resp = new MockHttpServletResponse();
    assertEquals("/index.html", service("/user/login.action").getRedirectedUrl());
  }

  @Test
  public void servletFunctionHandsOnRequestResponseSessionAndContext() throws Exception {
    MockHttpServletRequest req = request("/user/hello.action", "name", "Tom");
    servlet.service(req, resp);
    assertEquals("hello Tom at /user/hello.action in MockServletContext", resp.getContentAsString());
    assertEquals(req.getSession().getId(), resp.getHeader("X-Session"));
    assertEquals("text/html;charset=utf-8", resp.getContentType());
  }

  @Test
  public void paramsFunctionFillsSettersAndNestedObjects() throws Exception {
    MockHttpServletRequest req = request("/user/login.action", "name", "Tom", "age", "", "username", "tom",
        "email", "");
    req.addParameter("hobbies", "chess", "go");
    req.addParameter("scores", "1", "2");
    servlet.service(req, resp);
    assertArrayEquals(new String[] {"chess", "go"}, (String[]) req.getAttribute("hobbies"));
    assertEquals(0, req.getAttribute("age"));
    assertArrayEquals(new int[] {1, 2}, (int[]) req.getAttribute("scores"));
    User user = (User) req.getAttribute("user");
    assertEquals("tom", user.getUsername());
    assertNull(user.getEmail());
    assertNull(req.getAttribute("admin"));
  }

  @Test
  public void fileUploadFunctionFillsFieldsStreamsAndFileNames() throws Exception {
    String b = "--XyZ\r\nContent-Disposition: form-data; name=\"";
    String body = b + "name\"\r\n\r\nTomé\r\n" + b + "hobbies\"\r\n\r\nchess\r\n" + b + "hobbies\"\r\n\r\ngo\r\n"
        + b + "age\"\r\n\r\n30\r\n" + b + "scores\"\r\n\r\n1\r\n" + b + "scores\"\r\n\r\n2\r\n"
        + b + "file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nAAA\r\n"
        + b + "files\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\nBB\r\n"
        + b + "files\"; filename=\"c.txt\"\r\nContent-Type: text/plain\r\n\r\nC\r\n--XyZ--\r\n";
    MockHttpServletRequest req = request("/user/upload.action");
    req.setMethod("POST");
    req.setContentType("multipart/form-data; boundary=XyZ");
    req.setContent(body.getBytes("utf-8"));
    servlet.service(req, resp);
    assertEquals("Tomé [chess, go] 30 [1, 2]\na.txt AAA\nb.txt BB\nc.txt C", resp.getContentAsString());
  }

  @Test
  public void downloadSendsTheStreamAsAnAttachment() throws Exception {
    service("/download.action", "fileName", "notes.txt", "text", "hello");
    assertEquals("attachment;filename=notes.txt", resp.getHeader("Content-Disposition"));
    assertEquals("hello", resp.getContentAsString());
  }

  @Test
  public void missingResultIsLogged() throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try {
      service("/user/lost.action");
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString().contains("NoResultFoundException"));
  }
}
