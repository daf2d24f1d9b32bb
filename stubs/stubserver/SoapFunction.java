// Part of the server stand-in (the app's own server can't be had): one SOAP function. It gets the
// call's arguments by name and answers the JSON text the app's matching request class parses.
package stubserver;

import java.util.Map;

public interface SoapFunction {

	String call(Map<String, String> args) throws Exception;
}
