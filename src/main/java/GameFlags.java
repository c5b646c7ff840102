/**
 * All flags are static and shared across the program.
 */
public class GameFlags {
    public static boolean flagE = false;
    public static boolean flagL = false;
    public static boolean flagF = false;
    public static boolean flagI = false;
    public static boolean flagA = false;
    public static boolean flagJ = false;
    public static boolean flagK = false;
    public static boolean flagC = false;
    public static boolean flagH = false;
    public static boolean flagG = false;
    public static boolean flagD = false;
    public static boolean flagB = false;

    /**
     * A newly added flag must also be cleared here, or it keeps its value across a reset.
     */
    public static void resetAll() {
        flagE = false;
        flagL = false;
        flagF = false;
        flagI = false;
        flagA = false;
        flagJ = false;
        flagK = false;
        flagC = false;
        flagH = false;
        flagG = false;
        flagD = false;
        flagB = false;
    }
}
