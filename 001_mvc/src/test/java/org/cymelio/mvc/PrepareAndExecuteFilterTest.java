/*
 * Drives the filter with Spring mock requests and checks the whole request cycle. It covers
 * routing by suffix and last path segment, forwards, redirects, 404 replies, parameter and
 * multipart binding onto action setters, getters copied to request attributes, and errors raised
 * for bad input. Each test gets a fresh filter, chain and response from `init`.
 */
package org.cymelio.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import javax.servlet.ServletException;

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

	/**
	 * `params` are name/value pairs, so an odd count throws `ArrayIndexOutOfBoundsException` at
	 * `params[i + 1]`. The shared `resp` is returned, so status and error checks read the state
	 * left by the latest call.
	 */
	private MockHttpServletResponse get(String uri, String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", uri);
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		filter.doFilter(req, resp, chain);
		return resp;
	}

	private MockHttpServletRequest upload(String fields) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/upload.do");
		req.setContentType("multipart/form-data; boundary=XyZ");
		// Each "<" becomes a boundary line plus the start of a form-data header, and a closing
		// boundary is appended. For example, "<age\"\r\n\r\nx\r\n" becomes a single part named age
		// with body x. Field values must therefore not contain "<".
		req.setContent(fields.replace("<", "--XyZ\r\nContent-Disposition: form-data; name=\"").concat("--XyZ--\r\n").getBytes("utf-8"));
		return req;
	}

	@Test
	public void loadsConstantsAndForwardsWithGettersAsAttributes() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/app/login.do");
		req.addParameter("name", "Tom");
		req.addParameter("age", "");
		filter.doFilter(req, resp, chain);
		// An empty `age` value must not make the request fail. The request encoding and response
		// content type are both expected to be utf-8.
		assertEquals("utf-8", req.getCharacterEncoding());
		assertEquals("text/html;charset=utf-8", resp.getContentType());
		assertEquals("/show.jsp", resp.getForwardedUrl());
		assertEquals("Tom", req.getAttribute("name"));
	}

	@Test
	public void routesBySuffixAndLastSegment() throws Exception {
		// The action returns "out:hello Tom", and the body holds only "hello Tom", so the "out:"
		// prefix is expected to be stripped and the rest written out.
		assertEquals("hello Tom", get("/a/b/hello.action", "name", "Tom").getContentAsString());
		get("/index.html");
		assertNotNull(chain.getRequest());
		// A new chain is needed because the old one still holds the earlier request, and the next
		// check would pass whatever happened.
		chain = new MockFilterChain();
		get("/todo");
		assertNotNull(chain.getRequest());
		// An unknown name with a mapped suffix gets a 404, whose message quotes the last segment
		// without its suffix.
		assertEquals(404, get("/nope.do").getStatus());
		assertEquals("no action name [nope]", resp.getErrorMessage());
	}

	@Test
	public void aopsRunInOrderAndMayStopTheChain() throws Exception {
		// There is no `name` parameter, so `CheckAop` returns "input" before the action runs, and
		// the expected outcome is a redirect.
		assertEquals("/index.html", get("/login.do").getRedirectedUrl());
	}

	@Test
	public void missingResultAnswers404() throws Exception {
		// `lost()` returns "nothing", which has no result entry, so a 404 is expected instead of
		// an exception.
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
		req.addParameter("ids", "3", "4");
		req.addParameter("rates", "0.5");
		req.addParameter("username", "tom");
		req.addParameter("email", "tom@example.org");
		filter.doFilter(req, resp, chain);
		assertArrayEquals(new String[] { "chess", "go" }, (String[]) req.getAttribute("hobbies"));
		// Getter values come back boxed: the `Integer` age is 30, and the `double` price reads
		// back as a `Double` of 9.5.
		assertEquals(30, req.getAttribute("age"));
		assertArrayEquals(new int[] { 1, 2 }, (int[]) req.getAttribute("scores"));
		assertEquals(9.5, req.getAttribute("price"));
		assertArrayEquals(new double[] { 1.5, 2.5 }, (double[]) req.getAttribute("weights"), 0);
		assertArrayEquals(new Integer[] { 3, 4 }, (Integer[]) req.getAttribute("ids"));
		assertArrayEquals(new Double[] { 0.5 }, (Double[]) req.getAttribute("rates"));
		User user = (User) req.getAttribute("user");
		assertEquals("tom", user.getUsername());
		assertEquals("tom@example.org", user.getEmail());
	}

	@Test
	public void fileUploadAopFillsFieldsAndFiles() throws Exception {
		// The multibyte "Tomé" checks utf-8 decoding. The empty `price` part must not fail, and
		// `user` gets only a username, so it prints "tom <null>".
		MockHttpServletRequest req = upload("<name\"\r\n\r\nTomé\r\n<age\"\r\n\r\n30\r\n<price\"\r\n\r\n\r\n"
				+ "<username\"\r\n\r\ntom\r\n<ids\"\r\n\r\n5\r\n<ids\"\r\n\r\n6\r\n<rates\"\r\n\r\n0.5\r\n"
				+ "<photo\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nAAA\r\n"
				+ "<files\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\nBB\r\n"
				+ "<files\"; filename=\"c.csv\"\r\nContent-Type: text/csv\r\n\r\nC\r\n");
		filter.doFilter(req, resp, chain);
		// The sizes 3, 2 and 1 match the byte counts of AAA, BB and C. The two `files` parts fill
		// an array in upload order.
		assertEquals("Tomé 30 tom <null> [5, 6] [0.5]\na.txt text/plain 3 AAA\nb.txt text/plain 2 BB\nc.csv text/csv 1 C",
				resp.getContentAsString());
	}

	@Test
	public void failuresAreReportedAsErrors() throws Exception {
		// A non-numeric age has to surface as a `ServletException`, both for query parameters and
		// for multipart fields.
		assertThrows(ServletException.class, () -> get("/login.do", "name", "Tom", "age", "x"));
		assertThrows(ServletException.class, () -> filter.doFilter(upload("<age\"\r\n\r\nx\r\n"), resp, chain));
	}

	@Test
	public void actionReadsTheCurrentRequestThroughActionContext() throws Exception {
		// The action writes the body itself and returns null, so nothing else may be appended to
		// the output.
		assertEquals("/context.do utf-8", get("/context.do").getContentAsString());
	}
}
