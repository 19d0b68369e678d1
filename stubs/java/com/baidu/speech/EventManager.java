// Stand-in for the Baidu speech SDK (com.baidu.speech), which is not served: see EventManagerFactory.
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
