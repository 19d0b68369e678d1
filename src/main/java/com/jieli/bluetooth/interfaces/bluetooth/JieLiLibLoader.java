/*
 * Hook for loading a native library by name; failure surfaces as UnsatisfiedLinkError or
 * SecurityException.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

public interface JieLiLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
