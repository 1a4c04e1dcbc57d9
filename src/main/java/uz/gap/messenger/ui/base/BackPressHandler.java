/*
 * A single back-press callback that returns a boolean to its caller.
 */
package uz.gap.messenger.ui.base;

public interface BackPressHandler {
    boolean onBackPressed();
}
