package txl.com.actionaid.network;

public class NetCom
{
    /**
     * Receives the answer of a server call.
     */
    public interface NetComListener
    {
        void response(NetComResponse netComResponse);
    }
}
