/*
 * Stand-in for ksoap2's PropertyInfo (see org.ksoap2.SoapEnvelope): a named value of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	String name;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
