// Stand-in for the ksoap2 library's org.ksoap2.SoapEnvelope (the library can't be had):
// writes a SOAP 1.1 request envelope around bodyOut and reads an answer into bodyIn
// (a SoapObject for the response element, or a SoapFault).
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The call to send (a SoapObject) and the answer read back (a SoapObject or a SoapFault). */
	public Object bodyOut;
	public Object bodyIn;

	/**
	 * .Net style: the call's children are in the call's namespace and carry no xsi:type;
	 * otherwise they are unqualified and typed xsd:string.
	 */
	public boolean dotNet;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request envelope as UTF-8 bytes. */
	public byte[] createRequestData() throws UnsupportedEncodingException {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI)
				.append("\" xmlns:xsd=\"").append(XSD).append("\"><soap:Body>");
		writeObject(sb, call, true);
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	private void writeObject(StringBuilder sb, SoapObject obj, boolean top) {
		String tag = dotNet || !top ? obj.getName() : "n0:" + obj.getName();
		sb.append('<').append(tag);
		if (top) {
			sb.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(obj.getNamespace())).append('"');
		}
		sb.append('>');
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			Object value = obj.getProperty(i);
			String name = obj.getPropertyName(i);
			if (value instanceof SoapObject) {
				// A nested SoapObject is tagged with its own name, and the property name it was
				// added under is dropped; ksoap2 tags it with the property name instead.
				writeObject(sb, (SoapObject) value, false);
			} else if (value == null) {
				sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
			} else {
				sb.append('<').append(name);
				if (!dotNet) {
					// Every value is typed xsd:string, even an Integer, which ksoap2 would type
					// xsd:int.
					sb.append(" xsi:type=\"xsd:string\"");
				}
				sb.append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append("</").append(tag).append('>');
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Reads an answer envelope: the Body's first element becomes bodyIn. */
	public void parse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(in);
		} catch (Exception e) {
			throw new IOException("Not a SOAP answer: " + e.getMessage());
		}
		Element body = firstChild(doc.getDocumentElement(), "Body");
		Element answer = body == null ? null : firstChild(body, null);
		if (answer == null) {
			throw new IOException("SOAP answer has no body");
		}
		if ("Fault".equals(localName(answer))) {
			bodyIn = new SoapFault(childText(answer, "faultcode"), childText(answer, "faultstring"),
					childText(answer, "detail"));
		} else {
			bodyIn = readObject(answer);
		}
	}

	private static SoapObject readObject(Element e) {
		SoapObject obj = new SoapObject(e.getNamespaceURI(), localName(e));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element child = (Element) n;
				if (firstChild(child, null) != null) {
					obj.addProperty(localName(child), readObject(child));
				} else {
					// A leaf child comes back as a plain String here, where ksoap2 gives a
					// SoapPrimitive.
					obj.addProperty(localName(child), child.getTextContent());
				}
			}
		}
		return obj;
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(localName(n)))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String childText(Element parent, String localName) {
		Element e = firstChild(parent, localName);
		return e == null ? null : e.getTextContent();
	}
}
