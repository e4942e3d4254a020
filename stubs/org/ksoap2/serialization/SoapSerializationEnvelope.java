/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope). With dotNet the
 * request's properties are qualified by the method's namespace, as .NET services expect;
 * otherwise they are unqualified.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes requests as strings and parses answers with the JDK DOM parser, where ksoap2 uses
 * XmlPull.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request as a SOAP 1.1 envelope. */
	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(ENV).append("\"><soap:Body><n0:").append(request.name).append(" xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		String prefix = dotNet ? "n0:" : "";
		for (PropertyInfo property : request.properties)
			xml.append('<').append(prefix).append(property.name).append('>').append(escape(String.valueOf(property.value)))
					.append("</").append(prefix).append(property.name).append('>');
		return xml.append("</n0:").append(request.name).append("></soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Sets bodyIn to the first element of the answer's body; a fault is thrown. */
	public void parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
			Element answer = firstElement(body);
			// A fault is thrown as a plain IOException, whereas ksoap2 stores a SoapFault in
			// bodyIn.
			if ("Fault".equals(answer.getLocalName()))
				throw new IOException("SOAP fault: " + answer.getTextContent().trim());
			bodyIn = toSoapObject(answer);
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException("unreadable SOAP answer", ex);
		}
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				return (Element) child;
		return null;
	}

	private static SoapObject toSoapObject(Element element) {
		SoapObject soapObject = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				PropertyInfo property = new PropertyInfo();
				property.setName(child.getLocalName());
				// Simple values stay plain Strings here; ksoap2 wraps them in SoapPrimitive.
				property.setValue(firstElement(child) != null ? toSoapObject((Element) child) : child.getTextContent());
				soapObject.addProperty(property);
			}
		}
		return soapObject;
	}
}
