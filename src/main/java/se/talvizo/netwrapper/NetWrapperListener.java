package se.talvizo.netwrapper;

import java.io.InputStream;

//===================================================================================================
/**
*    <b>Shall be implemented by classes that wants to receive results from
*    Network calls.</b>
*    <p>
**/
public interface NetWrapperListener
{
	/** This is the result from HTTP calls, the result can be received
	*   as an InputStream
	**/
	public void result(InputStream iStream);


	/** This is the error message from HTTP calls **/
	public void error(NetWrapper.NetWrapperError errCode, String msg);

}
//===================================================================================================
// END - interface NetWrapperListener
//===================================================================================================
