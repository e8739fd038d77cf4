/*
 * Answers GET with a JSON tree of tabs and their pages from the collector, built by hand into one
 * StringBuffer. tabsToJson writes each tab and hands its page list to pagesToJson, which recurses
 * into nested pages, so the nesting depth follows the data. As in PodsServlet, the constructor
 * casts the interface argument to the impl collector class.
 */
package com.ibm.cfs.web.servlet;

import com.ibm.cfs.web.impl.TabCollector;
import com.ibm.cfs.web.widget.Page;
import com.ibm.cfs.web.widget.Tab;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TabsServlet extends HttpServlet {

  private TabCollector tabCollector;
  
  public TabsServlet(com.ibm.cfs.web.widget.TabCollector tabCollector) {
    super();
    this.tabCollector = (TabCollector) tabCollector;
  }

  /**
   * Returns a JSON object that represents tabs and contained pages.
   * {
   *   "tabs": [
   *     {
   *       id,
   *       nameSpace,
   *       modulePath,
   *       className,
   *       adminOnly,
   *       domainAdminOnly,
   *       pages: [
   *         {
   *           nameSpace,
   *           modulePath,
   *           className,
   *           adminOnly,
   *           domainAdminOnly,
   *           pages: []
   *         },
   *         ...
   *       ]
   *     },
   *     ...
   *   ]
   * }
   */
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
      throws IOException, ServletException {
    StringBuffer sb = new StringBuffer();
    tabsToJson(tabCollector.getList(), sb);

    resp.setContentType("application/json");
    PrintWriter writer = resp.getWriter();
    writer.write(sb.toString());
  }
  
  /**
   * Null or empty tabs give an object with an empty tabs array. Separators come only between
   * entries.
   */
  private void tabsToJson(List<Tab> tabs, StringBuffer sb) {
    sb.append("{ \"tabs\": [ ");
    if(tabs != null && tabs.size() > 0) {
      Iterator<Tab> tabsIterator = tabs.iterator();
      while(tabsIterator.hasNext()) {
        Tab t = tabsIterator.next();
        sb.append("{ \"id\": \"");
        sb.append(t.getId() + "\", ");
        sb.append("\"nameSpace\": \"");
        sb.append(t.getModule().getName() + "\", ");
        sb.append("\"modulePath\": \"");
        sb.append(t.getModule().getPath() + "\", ");
        sb.append("\"className\": \"");
        sb.append(t.getClassName() + "\", ");
        sb.append("\"adminOnly\": ");
        sb.append(String.valueOf(t.getAdminOnly()) + ", ");
        sb.append("\"domainAdminOnly\": ");
        // This trailing comma is always written, because every tab is followed by a pages array,
        // even an empty one.
        sb.append(String.valueOf(t.getDomainAdminOnly()) + ", ");
        pagesToJson(t.getPages(), sb);
        
        sb.append(" }");
        
        if(tabsIterator.hasNext()) sb.append(", ");
      }
    }
    sb.append(" ] }");
  }
  
  /**
   * Writes a pages key and its array into the current object; the caller supplies the comma before
   * it. Null or empty input still yields an empty array.
   */
  private void pagesToJson(List<Page> pages, StringBuffer sb) {
    sb.append("\"pages\": [ ");
    if(pages != null && pages.size() > 0) {
      Iterator<Page> pagesIterator = pages.iterator();
      while(pagesIterator.hasNext()) {
        Page p = pagesIterator.next();
        sb.append("{ \"nameSpace\": \"");
        sb.append(p.getModule().getName() + "\", ");
        sb.append("\"modulePath\": \"");
        sb.append(p.getModule().getPath() + "\", ");
        sb.append("\"className\": \"");
        sb.append(p.getClassName() + "\", ");
        sb.append("\"adminOnly\": ");
        sb.append(String.valueOf(p.getAdminOnly()) + ", ");
        sb.append("\"domainAdminOnly\": ");
        // No comma is written here because a page gets a nested pages key only when it has
        // children. The separator is added just in that case, so a leaf page has no pages key at
        // all.
        sb.append(String.valueOf(p.getDomainAdminOnly()));
        
        List<Page> childPages = p.getPages();
        if(childPages != null && childPages.size() > 0) {
          sb.append(", ");
          // Recursion depth equals the nesting depth of the page tree.
          pagesToJson(childPages, sb);
        }
        
        sb.append(" }");
        
        if(pagesIterator.hasNext()) sb.append(", ");
      }
    }
    
    sb.append(" ]");
  }
}
