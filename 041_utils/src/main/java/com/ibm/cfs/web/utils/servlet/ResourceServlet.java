package com.ibm.cfs.web.utils.servlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the files under one folder (the web content path) by the request's path below the
 * servlet's alias. A relative folder is taken from the home folder (system property skc.home).
 * Paths that leave the folder, folders and missing files answer 404.
 */
public class ResourceServlet extends HttpServlet {

	private final File root;

	public ResourceServlet(String path) {
		File folder = new File(path);
		if (!folder.isAbsolute() && System.getProperty("skc.home") != null) {
			folder = new File(System.getProperty("skc.home"), path);
		}
		this.root = folder;
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		String name = req.getPathInfo();
		File file = new File(root, name == null ? "" : name);
		if (!file.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath()) || !file.isFile()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String type = getServletContext().getMimeType(file.getName());
		resp.setContentType(type != null ? type : "application/octet-stream");
		resp.setContentLength((int) file.length());
		Files.copy(file.toPath(), resp.getOutputStream());
	}
}
