/**
 * Global switches, nine named after input keys and three other flags, kept as public static
 * booleans that any class reads or writes directly; resetAll clears all twelve together.
 */
public class GameFlags {
    public static boolean flagE = false;
    public static boolean flagL = false;
    public static boolean flagF = false;
    public static boolean leftKey = false;
    public static boolean rightKey = false;
    public static boolean upKey = false;
    public static boolean fireKey = false;
    public static boolean downKey = false;
    public static boolean ropeLeftKey = false;
    public static boolean ropeRightKey = false;
    public static boolean specialKey = false;
    public static boolean key9 = false;

    /**
     * Resetting every flag at once means no key or flag stays set across whatever step calls this.
     */
    public static void resetAll() {
        flagE = false;
        flagL = false;
        flagF = false;
        leftKey = false;
        rightKey = false;
        upKey = false;
        fireKey = false;
        downKey = false;
        ropeLeftKey = false;
        ropeRightKey = false;
        specialKey = false;
        key9 = false;
    }
}
