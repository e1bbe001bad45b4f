/*
 * Serves as the example action that the filter test routes to. The framework fills its setters
 * from parameters or multipart parts, then calls one action method by name. That method returns a
 * result name, a null, or an "out:"-prefixed body, and the getters are read back as request
 * attributes.
 */
package org.cymelio.mvc.example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cymelio.mvc.ActionContext;
import org.cymelio.mvc.fileupload.CymelioFile;

public class UserAction {
	private String name;
	private String[] hobbies;
	private Integer age;
	private int[] scores;
	private double price;
	private double[] weights;
	private Integer[] ids;
	private Double[] rates;
	private User user;
	private CymelioFile photo;
	private CymelioFile[] files;

	/**
	 * Always "success", so which result the test reaches depends on the aops that run before this
	 * method.
	 */
	public String login() {
		return "success";
	}

	/**
	 * The "out:" prefix marks the rest as response body, as the routing test expects.
	 */
	public String hello() {
		return "out:hello " + name;
	}

	/**
	 * Returns a name the tests expect to have no result entry.
	 */
	public String lost() {
		return "nothing";
	}

	/**
	 * Reads the current request and response from the thread's `ActionContext` instead of from
	 * setters. Returning null means the response is already written.
	 */
	public String context() throws IOException {
		ActionContext ac = ActionContext.getContext();
		ac.getResp().getWriter().write(ac.getReq().getRequestURI() + " " + ac.getEncoding());
		return null;
	}

	/**
	 * Builds one line of bound fields, then one line per file. For example, photo a.txt adds
	 * "a.txt text/plain 3 AAA". Unset fields print as "null".
	 */
	public String upload() throws IOException {
		StringBuilder sb = new StringBuilder("out:").append(name).append(' ').append(age).append(' ').append(user)
				.append(' ').append(Arrays.toString(ids)).append(' ').append(Arrays.toString(rates));
		// `photo` goes first and `files` follow in array order, which fixes the line order of the
		// output.
		List<CymelioFile> all = new ArrayList<CymelioFile>();
		if (photo != null) {
			all.add(photo);
		}
		if (files != null) {
			all.addAll(Arrays.asList(files));
		}
		for (CymelioFile f : all) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// Reads each stream once, byte by byte, through to -1. A second read would return
			// nothing.
			for (int b; (b = f.getInputStream().read()) != -1;) {
				content.write(b);
			}
			// The content is decoded as utf-8, so non-ASCII text in a file survives.
			sb.append('\n').append(f.getFilename()).append(' ').append(f.getType()).append(' ')
					.append(f.getSize()).append(' ').append(content.toString("utf-8"));
		}
		return sb.toString();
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

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public int[] getScores() {
		return scores;
	}

	public void setScores(int[] scores) {
		this.scores = scores;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double[] getWeights() {
		return weights;
	}

	public void setWeights(double[] weights) {
		this.weights = weights;
	}

	public Integer[] getIds() {
		return ids;
	}

	public void setIds(Integer[] ids) {
		this.ids = ids;
	}

	public Double[] getRates() {
		return rates;
	}

	public void setRates(Double[] rates) {
		this.rates = rates;
	}

	/**
	 * A setter with no field and no getter, so no attribute comes back for it.
	 */
	public void setActive(boolean active) {
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Only setters exist for the files, so they are filled from uploads but not copied out as
	 * attributes.
	 */
	public void setPhoto(CymelioFile photo) {
		this.photo = photo;
	}

	public void setFiles(CymelioFile[] files) {
		this.files = files;
	}
}
