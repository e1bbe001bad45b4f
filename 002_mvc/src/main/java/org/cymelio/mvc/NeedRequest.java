/*
 * An action implements this to be handed the current HTTP request.
 */
package org.cymelio.mvc;

import javax.servlet.http.HttpServletRequest;

public interface NeedRequest {
  public void needRequest(HttpServletRequest request);
}
