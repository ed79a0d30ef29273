// Stand-in for the customer-display (LCD) driver: no display is attached here, so a command is only
// kept as what the display would show (type such as "lcd_bitmap" / "lcd_string", its text, its light).
package signal;

public class LightSignal {
    public static volatile String shownType;
    public static volatile String shownText;
    public static volatile String shownLight;

    public static void send(String type, String text, String light) {
        shownType = type;
        shownText = text;
        shownLight = light;
    }
}
