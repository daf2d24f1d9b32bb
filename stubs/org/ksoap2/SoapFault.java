// Stand-in for the ksoap2 library's org.ksoap2.SoapFault (the library can't be had):
// the soap:Fault element of an answer, with its faultcode, faultstring and detail text.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;
	/**
	 * Text only here; in ksoap2, detail is a kdom Node.
	 */
	public String detail;

	public SoapFault(String faultcode, String faultstring, String detail) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
		this.detail = detail;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' detail: " + detail;
	}
}
