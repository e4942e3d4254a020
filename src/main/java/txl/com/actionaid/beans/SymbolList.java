package txl.com.actionaid.beans;

/**
 * One cell of the choose-symbol grid: the pin put on the map, the drawable shown and its title.
 */
public class SymbolList
{
    private int mapMarkerIcon;
    private int symbolDrawableId;
    private String title;

    public int getMapMarkerIcon()
    {
        return mapMarkerIcon;
    }

    public void setMapMarkerIcon(int mapMarkerIcon)
    {
        this.mapMarkerIcon = mapMarkerIcon;
    }

    public int getSymbolDrawableId()
    {
        return symbolDrawableId;
    }

    public void setSymbolDrawableId(int symbolDrawableId)
    {
        this.symbolDrawableId = symbolDrawableId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
