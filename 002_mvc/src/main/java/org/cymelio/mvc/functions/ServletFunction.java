/*
 * Gives the action the servlet objects it asks for through marker interfaces: request, response,
 * session and context. Each is checked on its own, so any combination works, and then the chain
 * continues.
 */
package org.cymelio.mvc.functions;

import org.cymelio.mvc.Chain;
import org.cymelio.mvc.NeedContext;
import org.cymelio.mvc.NeedRequest;
import org.cymelio.mvc.NeedResponse;
import org.cymelio.mvc.NeedSession;

public class ServletFunction implements IFunction {

  @Override
  public String handle(Chain chain) throws Exception {
    Object target = chain.targetAction;

    if (target instanceof NeedRequest) {
      NeedRequest n = (NeedRequest) target;
      n.needRequest(chain.req);
    }

    if (target instanceof NeedResponse) {
      NeedResponse n = (NeedResponse) target;
      n.needResponse(chain.resp);
    }

    if (target instanceof NeedSession) {
      NeedSession n = (NeedSession) target;
      // getSession() creates a session when the request has none.
      n.needSession(chain.req.getSession());
    }

    if (target instanceof NeedContext) {
      NeedContext n = (NeedContext) target;
      n.needContext(chain.req.getServletContext());
    }

    return chain.execute();
  }
}
