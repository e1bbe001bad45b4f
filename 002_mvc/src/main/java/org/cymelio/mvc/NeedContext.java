/*
 * Actions implementing this get the ServletContext from ServletFunction before their method runs.
 */
package org.cymelio.mvc;

import javax.servlet.ServletContext;

public interface NeedContext {
    public void needContext(ServletContext context);
}
