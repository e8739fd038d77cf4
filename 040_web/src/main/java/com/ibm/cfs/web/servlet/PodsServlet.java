/*
 * Answers GET with a JSON listing of the pods held by the collector, written by hand into a
 * StringBuffer. The constructor takes the widget-package collector interface and casts it to the
 * impl class. It must therefore receive that implementation, or a ClassCastException is thrown.
 */
package com.ibm.cfs.web.servlet;

import com.ibm.cfs.web.impl.PodCollector;
import com.ibm.cfs.web.widget.Pod;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PodsServlet extends HttpServlet {

  private PodCollector podCollector;
  
  public PodsServlet(com.ibm.cfs.web.widget.PodCollector podCollector) {
    super();
    this.podCollector = (PodCollector) podCollector;
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
      throws IOException, ServletException {
    StringBuffer sb = new StringBuffer();
    podsToJson(podCollector.getList(), sb);

    resp.setContentType("application/json");
    PrintWriter writer = resp.getWriter();
    writer.write(sb.toString());
  }
  
  /**
   * A null or empty list yields an object whose pods array is empty. The id, nameSpace, modulePath
   * and className values are wrapped in quotes exactly as returned, while closed, adminOnly and
   * refreshInterval are written bare, e.g. "closed": false, "adminOnly": true, "refreshInterval":
   * 30.
   */
  private void podsToJson(List<Pod> pods, StringBuffer sb) {
    sb.append("{ \"pods\": [ ");
    if(pods != null && pods.size() > 0) {
      Iterator<Pod> podsIterator = pods.iterator();
      while(podsIterator.hasNext()) {
        Pod p = podsIterator.next();
        sb.append("{ \"id\": \"");
        sb.append(p.getId() + "\", ");
        sb.append("\"nameSpace\": \"");
        sb.append(p.getModule().getName() + "\", ");
        sb.append("\"modulePath\": \"");
        sb.append(p.getModule().getPath() + "\", ");
        sb.append("\"className\": \"");
        sb.append(p.getClassName() + "\", ");
        sb.append("\"closed\": ");
        sb.append(String.valueOf(p.getClosed()) + ", ");
        sb.append("\"adminOnly\": ");
        sb.append(String.valueOf(p.getAdminOnly()) + ", ");
        sb.append("\"refreshInterval\": ");
        sb.append(String.valueOf(p.getRefreshInterval()));
        sb.append(" }");
        
        // A comma is added only when another pod follows, so the array never ends with a
        // separator.
        if(podsIterator.hasNext()) {
          sb.append(", ");
        }
      }
    }
    sb.append(" ] }");
  }

}
