/*
 * Stand-in for ksoap2's SoapEnvelope: ksoap2 is not served. With the classes beside it, a small
 * SOAP 1.1 client: SoapSerializationEnvelope writes the request and parses the answer's body,
 * transport.HttpTransportSE posts it.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
