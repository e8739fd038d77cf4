/*
 * Serves one HTML page that is built once, at construction: the template is loaded as a class-path
 * resource, and its placeholders are filled from the constructor arguments and from
 * BrandingServlet's static caches. Every GET then writes that same finished string. A
 * BrandingServlet must have been constructed first so those caches hold the product name, vendor
 * and version, because String.replace throws NullPointerException on a null replacement.
 */
package com.ibm.cfs.web.servlet;

import com.ibm.cfs.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseApplicationServlet extends HttpServlet {
  
  private final String dojoPrefix;
  private final String idxPrefix;
  private final String pageTemplate;
  private final String contextPath;
  private final String page;
  private final String tokenCookie;
  
  public BaseApplicationServlet(String dojoPrefix, String idxPrefix, String pageTemplate, 
      String contextPath, String tokenCookie) throws IOException, JSONException {
    super();
    this.dojoPrefix = dojoPrefix;
    this.idxPrefix = idxPrefix;
    this.pageTemplate = pageTemplate;
    this.contextPath = contextPath;
    this.tokenCookie = tokenCookie;
    
    // Built last, after every field that readPage substitutes has been assigned.
    page = readPage();
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
      throws IOException, ServletException {
    PrintWriter writer = resp.getWriter();
    writer.write(page);
  }

  private String readPage() throws IOException, JSONException {
    StringBuffer sb = new StringBuffer();
    // The template is read in 4096-byte chunks until read returns -1, and each chunk is appended
    // as it arrives.
    byte[] b = new byte[4096];
    InputStream input = 
        this.getClass().getClassLoader().getResourceAsStream(pageTemplate);
    
    try {
      int bytesRead =  0;
      while((bytesRead = input.read(b)) != -1) {
        sb.append(new String(b, 0, bytesRead));
      }
    } finally {
      // The finally block closes the stream whether or not reading fails.
      input.close();
    }
    
    String page = sb.toString();
    
    // Each replace swaps every occurrence of its placeholder, so a token may appear any number of
    // times in the template.
    page = page.replace("{dojoprefix}", dojoPrefix);
    page = page.replace("{idxprefix}", idxPrefix);
    page = page.replace("{contextpath}", contextPath);
    page = page.replace("{tokenCookie}", tokenCookie);

    page = page.replace("{productName}", BrandingServlet.getProductName());
    page = page.replace("{productVendor}", BrandingServlet.getProductVendor());
    page = page.replace("{brandingJSON}", BrandingServlet.getBrandingStringsAsJson());
    page = page.replace("{versionNumber}", BrandingServlet.getProductVersion());
    return page;
  }
}
