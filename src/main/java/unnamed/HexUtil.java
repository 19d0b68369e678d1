package unnamed;

public abstract class HexUtil {
    // Returns 0 when the hex form of the value starts with '1', else the value itself.
    public static final int sanitizeHexCode(int code) {
        // Negative values never start with '1' in hex and pass through. 0x1F becomes 0, 0x2F is
        // unchanged.
        return Integer.toHexString(code).startsWith("1") ? 0 : code;
    }
}
