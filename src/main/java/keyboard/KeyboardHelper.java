package keyboard;

/** The sale search screen keeps a field of this type; it uses no member. */
public class KeyboardHelper {
}
