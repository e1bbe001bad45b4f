/*
 * An action implements this to be handed the current HTTP session.
 */
package org.cymelio.mvc;

import javax.servlet.http.HttpSession;

public interface NeedSession {
  public void needSession(HttpSession session);
}
