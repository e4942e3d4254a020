package txl.com.actionaid.CONSTANTS;

public class Enum
{
    /**
     * Tells Utility's alert boxes which dialog they show and what their buttons do.
     */
    public enum AlertPurpose
    {
        ENABLE_GPS, GO_TO_MAP_EDIT_SCREEN, EMAIL_VALIDATION, EMAIL_SENT
    }

    /**
     * The screen that opened InfoTextScreen.
     */
    public enum CallingSource
    {
        ACTIVITY_CHOOSE_SYMBOL, ACTIVITY_MARK_ON_ROAD
    }
}
