package txl.com.actionaid.network;

public class NetComResponse
{
    public enum NetComEnum
    {
        SUCCESS
    }

    /**
     * The parsed answer, a beans.ServerResponse for the login calls.
     */
    public Object mResponseObject = null;
}
