// Stand-in for net.grandcentrix.tray's ItemNotFoundException (not served).
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
