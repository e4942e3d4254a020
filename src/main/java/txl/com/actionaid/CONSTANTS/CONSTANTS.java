package txl.com.actionaid.CONSTANTS;

public class CONSTANTS
{
    /**
     * In-memory copy of the key kept in SharedPreferences "sp.UserData" by Utility.saveUserAuthKey.
     */
    public static String USER_AUTH_KEY = "";
}
