/*
 * An action implements this to be handed the current HTTP response.
 */
package org.cymelio.mvc;

import javax.servlet.http.HttpServletResponse;

public interface NeedResponse {
  public void needResponse(HttpServletResponse response);
}
