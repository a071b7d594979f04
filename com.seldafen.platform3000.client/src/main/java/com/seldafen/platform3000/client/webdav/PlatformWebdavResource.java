/*
 * WebdavResource whose HTTP clients carry the platform session cookie, so WebDAV requests made
 * through it share the platform connection's session.
 */
package com.seldafen.platform3000.client.webdav;

import com.seldafen.platform3000.client.Platform5000;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;

public class PlatformWebdavResource extends WebdavResource {

	public PlatformWebdavResource(HttpURL httpUrl) throws HttpException,
			IOException {
		super(httpUrl);
	}

	/**
	 * Adds the cookie on every call, whether the superclass reused or reset its client.
	 */
	@Override
	public HttpClient getSessionInstance(HttpURL httpURL, boolean reset)
			throws IOException {
		HttpClient client = super.getSessionInstance(httpURL, reset);
		client.getState().addCookie(Platform5000.getInstance().getSessionCookie());
		return client;
	}
	

}
