/*
 * Checked exception reporting that a URL and user id pair could not be set up, with both put into
 * the message.
 */
package org.priledor.dmp.store.repository.client.exception;

public class ConfigurationException extends Exception
{

	private static final long serialVersionUID = 2671012373557291470L;

	public ConfigurationException(String url, String userId, Exception error)
	{
		super("Service configuration for url (" + url + ") and user (" + userId + ") is not valid.", error);
	}

	/**
	 * Used when the service replies with failure text, which is appended after a line break; no
	 * cause is attached.
	 */
	public ConfigurationException(String url, String userId, String message)
	{
		super("Service configuration for url (" + url + ") and user (" + userId
				+ ") is not valid. Returned failure message is:\n" + message);
	}
}
