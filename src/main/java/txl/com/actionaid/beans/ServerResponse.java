/*
 * Plain holder for a server answer's message and data strings. Both stay null until they are set,
 * and no parsing happens here.
 */
package txl.com.actionaid.beans;

public class ServerResponse
{
    private String responseMessage;
    private String responseData;

    public String getResponseMessage()
    {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage)
    {
        this.responseMessage = responseMessage;
    }

    public String getResponseData()
    {
        return responseData;
    }

    public void setResponseData(String responseData)
    {
        this.responseData = responseData;
    }
}
