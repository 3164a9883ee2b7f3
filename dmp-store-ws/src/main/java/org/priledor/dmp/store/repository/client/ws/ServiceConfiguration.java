/*
 * Holds the URL and user id, fixed at construction, plus credentials and a read timeout that can
 * be changed later.
 */
package org.priledor.dmp.store.repository.client.ws;

import org.apache.commons.httpclient.Credentials;

public class ServiceConfiguration
{
	private final String url;
	private final String userId;

	private Credentials credentials;
	private int timeout;

	public ServiceConfiguration(String url, String userId)
	{
		this.url = url;
		this.userId = userId;
		// 6 × 60000 = 360000 ms, six minutes, which the client applies as its read timeout once
		// the user check passes.
		this.timeout = 60000 * 6;
	}

	public String getUserId()
	{
		return this.userId;
	}

	public String getUrl()
	{
		return this.url;
	}

	public Credentials getUserCredentials()
	{
		return this.credentials;
	}

	public int getTimeout()
	{
		return this.timeout;
	}

	public void setUserCredentials(Credentials userCredentials)
	{
		this.credentials = userCredentials;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
}
