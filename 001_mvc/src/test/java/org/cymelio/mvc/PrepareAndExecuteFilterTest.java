package org.cymelio.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.cymelio.mvc.example.User;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class PrepareAndExecuteFilterTest {
	private PrepareAndExecuteFilter filter;
	private MockFilterChain chain;
	private MockHttpServletResponse resp;

	@Before
	public void init() throws Exception {
		filter = new PrepareAndExecuteFilter();
		filter.init(new MockFilterConfig());
		chain = new MockFilterChain();
		resp = new MockHttpServletResponse();
	}

	private MockHttpServletResponse get(String uri, String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", uri);
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		filter.doFilter(req, resp, chain);
		return resp;
	}

	@Test
	public void loadsConstantsAndForwardsWithGettersAsAttributes() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/app/login.do");
		req.addParameter("name", "Tom");
		filter.doFilter(req, resp, chain);
		assertEquals("utf-8", req.getCharacterEncoding());
		assertEquals("text/html;charset=utf-8", resp.getContentType());
		assertEquals("/show.jsp", resp.getForwardedUrl());
		assertEquals("Tom", req.getAttribute("name"));
	}

	@Test
	public void routesBySuffixAndLastSegment() throws Exception {
		assertEquals("hello Tom", get("/a/b/hello.action", "name", "Tom").getContentAsString());
		get("/index.html");
		assertNotNull(chain.getRequest());
		assertEquals(404, get("/nope.do").getStatus());
		assertEquals("no action name [nope]", resp.getErrorMessage());
	}

	@Test
	public void aopsRunInOrderAndMayStopTheChain() throws Exception {
		assertEquals("/index.html", get("/login.do").getRedirectedUrl());
	}

	@Test
	public void missingResultAnswers404() throws Exception {
		assertEquals(404, get("/lost.do").getStatus());
		assertEquals("no result name [nothing]", resp.getErrorMessage());
	}

	@Test
	public void paramsAopFillsEachSetterType() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/login.do");
		req.addParameter("name", "Tom");
		req.addParameter("hobbies", "chess", "go");
		req.addParameter("age", "30");
		req.addParameter("scores", "1", "2");
		req.addParameter("price", "9.5");
		req.addParameter("weights", "1.5", "2.5");
		req.addParameter("username", "tom");
		req.addParameter("email", "tom@example.org");
		filter.doFilter(req, resp, chain);
		assertArrayEquals(new String[] { "chess", "go" }, (String[]) req.getAttribute("hobbies"));
		assertEquals(30, req.getAttribute("age"));
		assertArrayEquals(new int[] { 1, 2 }, (int[]) req.getAttribute("scores"));
		assertEquals(9.5, req.getAttribute("price"));
		assertArrayEquals(new double[] { 1.5, 2.5 }, (double[]) req.getAttribute("weights"), 0);
		User user = (User) req.getAttribute("user");
		assertEquals("tom", user.getUsername());
		assertEquals("tom@example.org", user.getEmail());
	}

	@Test
	public void fileUploadAopFillsFieldsAndFiles() throws Exception {
		String b = "--XyZ\r\nContent-Disposition: form-data; name=\"";
		String body = b + "name\"\r\n\r\nTomé\r\n" + b + "age\"\r\n\r\n30\r\n" + b + "username\"\r\n\r\ntom\r\n"
				+ b + "photo\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nAAA\r\n"
				+ b + "files\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\nBB\r\n"
				+ b + "files\"; filename=\"c.csv\"\r\nContent-Type: text/csv\r\n\r\nC\r\n--XyZ--\r\n";
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/upload.do");
		req.setContentType("multipart/form-data; boundary=XyZ");
		req.setContent(body.getBytes("utf-8"));
		filter.doFilter(req, resp, chain);
		assertEquals("Tomé 30 tom <null>\na.txt text/plain 3 AAA\nb.txt text/plain 2 BB\nc.csv text/csv 1 C",
				resp.getContentAsString());
	}

	@Test
	public void actionReadsTheCurrentRequestThroughActionContext() throws Exception {
		assertEquals("/context.do utf-8", get("/context.do").getContentAsString());
	}
}
