package standin;

/**
 * The JVM's HTTP proxy setting through which the app's HTTP clients reach a stand-in server on
 * 127.0.0.1. {@link #restore()} puts back the setting the run started with: the test runs point
 * it at a closed local port (surefire's argLine), so a cloud call that no stand-in serves fails at
 * once and nothing reaches the network.
 */
final class LocalProxy {
    private static final String HOST = System.getProperty("http.proxyHost");
    private static final String PORT = System.getProperty("http.proxyPort");

    private LocalProxy() {
    }

    static void use(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void restore() {
        if (HOST == null) System.clearProperty("http.proxyHost");
        else System.setProperty("http.proxyHost", HOST);
        if (PORT == null) System.clearProperty("http.proxyPort");
        else System.setProperty("http.proxyPort", PORT);
    }
}
