// Stand-in for the ksoap2 library's org.ksoap2.transport.ServiceConnection (the library can't be had):
// one HTTP connection that a transport posts a SOAP envelope over.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {

	void setRequestProperty(String key, String value) throws IOException;

	void setRequestMethod(String method) throws IOException;

	void disconnect() throws IOException;

	OutputStream openOutputStream() throws IOException;

	int getResponseCode() throws IOException;

	InputStream openInputStream() throws IOException;

	InputStream getErrorStream();
}
