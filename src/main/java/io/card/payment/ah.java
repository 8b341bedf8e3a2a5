/*
 * An HTTP request interceptor that, for each request it sees, walks the keys of the owner's g and
 * adds each key as a header whose value is g's entry for that key.
 */
package io.card.payment;

import java.util.Iterator;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class ah
  implements HttpRequestInterceptor
{
  private a a_2;
  
  ah(a owner)
  {
    a_2 = owner;
  }
  
  // copies every stored header onto the outgoing request
  @Override
  public final void process(HttpRequest request, HttpContext context)
  {
    Iterator iterator = a_2.g.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      request.addHeader(key, (String)a_2.g.get(key));
    }
  }
}
