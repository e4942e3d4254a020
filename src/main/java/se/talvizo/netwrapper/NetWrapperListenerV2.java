package se.talvizo.netwrapper;

import java.io.InputStream;

/**
 * Receives the results of the header variants of postJson and putJson together with the HTTP
 * status code. The stream is empty when the status is not 200. A call that gets no answer
 * (no internet, a timeout, a failed read) reaches error instead.
 */
public interface NetWrapperListenerV2
{
	public void result(int httpStatusCode, InputStream iStream);

	public void error(NetWrapper.NetWrapperError errCode, String msg);
}
