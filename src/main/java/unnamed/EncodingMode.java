/*
 * Represents a mode as an object carrying a string label, with three shared predefined instances.
 */
package unnamed;

public class EncodingMode {
    /**
     * The class does not override equals, so modes compare by reference, and two instances with
     * the same label are still unequal.
     */
    public static final EncodingMode WITH_V = new EncodingMode("WITH_V"),
                                WITH_U_UNICODE = new EncodingMode("WITH_U_UNICODE"),
                                WITH_U_AND_COLON = new EncodingMode("WITH_U_AND_COLON");

    public String value;

    public EncodingMode(String value) {
        this.setValue(value);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
