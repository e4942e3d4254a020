package txl.com.actionaid.CONSTANTS;

public class Interfaces
{
    /**
     * Implemented by the screen that shows the add-to-map dialogs.
     */
    public interface OnAddToMapOptionSelected
    {
        void OnMarkRoadSelected();
    }

    /**
     * Implemented by the home map, registered with ApplicationClass.setMapActivityListener.
     */
    public interface OnMapActivityListener
    {
        void OnSafeCityScreenSelected();

        void OnAddSymbolSelected(int resId);
    }
}
