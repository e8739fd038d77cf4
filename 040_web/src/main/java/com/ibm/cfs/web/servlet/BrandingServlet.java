/*
 * Serves product branding images from memory and exposes branding strings to other servlets
 * through static getters. Both caches are static, so every instance shares them; the synchronized
 * initServlet fills them from ProductInfo whenever an instance is constructed. The getters, and
 * the page substitution in BaseApplicationServlet, rely on that having happened. doGet maps the
 * last segment of the request path to a cached image and answers 404 for any other name.
 */
package com.ibm.cfs.web.servlet;

import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BrandingServlet extends HttpServlet {

  private static ProductInfo branding;
  /**
   * Image keys are the bare file names declared below. String keys also serve as the JSON property
   * names returned by getBrandingStringsAsJson.
   */
  private static Map<String, byte[]> imageCache = new HashMap<String, byte[]>();
  private static Map<String, String> stringCache = new HashMap<String, String>();
  
  static String PRODUCT_SPLASH = "product.splash.png";
  static String PRODUCT_ICON16 = "product.icon.16x16.png";
  static String PRODUCT_ICON32 = "product.icon.32x32.png";
  static String PRODUCT_ICON48 = "product.icon.48x48.png";
  static String PRODUCT_VENDOR_ICON = "product.vendor.png";
  static String PRODUCT_NAME = "productName";
  static String PRODUCT_VENDOR = "productVendor";
  static String PRODUCT_VERSION = "version";
  static String PRODUCT_CLOUD_NAMES = "productCloudNames";
  static String[] IMAGES = new String[] { PRODUCT_SPLASH, PRODUCT_ICON16, PRODUCT_ICON32, 
      PRODUCT_ICON48, PRODUCT_VENDOR_ICON };
    
  public BrandingServlet() {
    super();
    initServlet();
  }
  
  /**
   * Only entries whose value is still null are filled, so later constructions reuse what is
   * cached. An entry for which ProductInfo returned null is asked for again on the next
   * construction.
   */
  private static synchronized void initServlet() {
    if(branding == null) {
      branding = ProductInfo.getInstance();
    }
    
    if(imageCache.get(PRODUCT_ICON16) == null) {
      imageCache.put(PRODUCT_ICON16, branding.getIcon());
    }
    
    if(imageCache.get(PRODUCT_ICON32) == null) {
      imageCache.put(PRODUCT_ICON32, branding.getMediumIcon());
    }
    
    if(imageCache.get(PRODUCT_ICON48) == null) {
      imageCache.put(PRODUCT_ICON48, branding.getLargeIcon());
    }
    
    if(imageCache.get(PRODUCT_SPLASH) == null) {
      imageCache.put(PRODUCT_SPLASH, branding.getSplash());
    }
    
    if(imageCache.get(PRODUCT_VENDOR_ICON) == null) {
      imageCache.put(PRODUCT_VENDOR_ICON, branding.getVendorIcon());
    }
    
    if(stringCache.get(PRODUCT_NAME) == null) {
      stringCache.put(PRODUCT_NAME, branding.getName());
    }
    
    if(stringCache.get(PRODUCT_VENDOR) == null) {
      stringCache.put(PRODUCT_VENDOR, branding.getVendorName());
    }
    
    if(stringCache.get(PRODUCT_VERSION) == null) {
      stringCache.put(PRODUCT_VERSION, branding.getVersion());
    }
    
    if(stringCache.get(PRODUCT_CLOUD_NAMES) == null) {
      stringCache.put(PRODUCT_CLOUD_NAMES, branding.getReplacements());
    }
  }
  
  private byte[] getCachedImage(String uri) {
    // File.getName keeps only the last path segment, so /app/branding/product.icon.32x32.png looks
    // up product.icon.32x32.png whatever the prefix is.
    return imageCache.get(new File(uri).getName());
  }
  
  public static String getBrandingStringsAsJson() throws JSONException {
    // The key set is copied into an array before the loop, and the JSON object gets one property
    // per cached string key, named after that key.
    String[] keys = new String[stringCache.size()];
    JSONObject json = new JSONObject();
    for(String key : stringCache.keySet().toArray(keys)) {
      json.put(key, stringCache.get(key));
    }
    
    return json.toString();
  }
  
  public static String getProductName() {
    return stringCache.get(PRODUCT_NAME);
  }
  
  public static String getProductVendor() {
    return stringCache.get(PRODUCT_VENDOR);
  }
  
  public static String getProductVersion() {
    return stringCache.get(PRODUCT_VERSION);
  }
  
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
      throws IOException, ServletException {
    byte[] image = getCachedImage(req.getRequestURI());
    // A null lookup covers both an unknown file name and an image that ProductInfo did not supply.
    if(image != null) {
      resp.setContentType("image/png");
      // The content length is the exact byte count of the cached PNG.
      resp.setContentLength(image.length);
      resp.getOutputStream().write(image);
    } else {
      resp.sendError(404);
    }
  }

}
