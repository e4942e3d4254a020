package txl.com.actionaid;

/**
 * Mark-road screen: the map in mark mode, opened without "key.isSafeCityScreen".
 */
public class MainActivity extends MapActivity
{
}
