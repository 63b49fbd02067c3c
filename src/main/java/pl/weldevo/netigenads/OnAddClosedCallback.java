/*
 * Lets a caller hear when an ad is closed or was never loaded.
 */
package pl.weldevo.netigenads;

public interface OnAddClosedCallback {
    void addClosed();
    void notLoaded();
}
