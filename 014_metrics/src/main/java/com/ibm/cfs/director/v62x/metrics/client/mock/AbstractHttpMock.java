package com.ibm.cfs.director.v62x.metrics.client.mock;

import com.ibm.cfs.director.v62x.metrics.client.Log;
import com.ibm.cfs.rest.client.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * <p>Common abstract superclass for all mocks created for the common mock HTTP client.</p>
 */
public abstract class AbstractHttpMock {
  // default s_responseLoader looks local to the mocked classes
  protected static ClassLoader s_responseLoader = null;

  /**
   * Sets a response URI path set.
   * @param responseUriString An URI String denoting where response files are located.
   */
  public static void setResponseUri(String responseUriString) throws MalformedURLException {
      // Replaces the loader for every mock instance. The string must be a base URL under which
      // "<methodName>.response" resolves.
      URL[] urls = {new URL(responseUriString)};
      s_responseLoader = new URLClassLoader(urls);
  }

  /**
   * Retrieves a file as a String to be used as a mocked HTTP response.
   * @param methodName Name of the method being called (i.e. name of the file to retrieve without the extension .response)
   * @return a String representing the content of the file passed. If the file is not found, return null.
   */
  public String getResponseFileAsString (String methodName) {
    InputStream fis;
    // With no loader set, the file is a classpath resource. For example, "getMetrics" becomes
    // "/mockResponses/director/getMetrics.response", and the leading slash makes it absolute
    // rather than package-relative.
    if (s_responseLoader == null) {
      methodName = "/mockResponses/director/" + methodName + ".response";
      fis = AbstractHttpMock.class.getResourceAsStream(methodName);
    }
    else {
      // With a loader set, the name is resolved relative to its base URL, without the
      // /mockResponses/director/ prefix.
      methodName = methodName + ".response";
      fis = s_responseLoader.getResourceAsStream(methodName);
    }

    if (fis == null) {
      System.err.println("Response file: " + methodName + " was not found");
      return null;
    }

    byte[] bytes = null;
    try {
      bytes = fis.readAllBytes();
    }
    catch (IOException e) {
      System.err.println("Error reading file: " + methodName + ": " + e);
      return null;
    }
    finally {
      try {
        fis.close();
      }
      catch (IOException e) {
        // ignore close failure
      }
    }
    // Decodes with the platform default charset.
    return new String(bytes);
  }

  /**
   * <p>Prepares the response from the local file to be used by the calling method.</p>
   * @param method The method in the mock connection class calling prepareResponse
   * @return The prepared Response
   */
  protected Response prepareResponse(String method) {
      String entity = getResponseFileAsString(method);
      // Every mocked call reports status 200, whatever the file holds.
      Response response = new Response(200, entity);
      Log.getInstance().fine("< " + response.getStatus() + ": " + (entity == null ? null : entity.replaceAll("\\s", "")));
      return response;
  }
}
