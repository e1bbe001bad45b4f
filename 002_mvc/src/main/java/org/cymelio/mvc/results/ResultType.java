/*
 * Contract for rendering an outcome, where implementations forward, redirect or write the response
 * in execute.
 */
package org.cymelio.mvc.results;

public interface ResultType {

	void execute() throws Exception;

}
