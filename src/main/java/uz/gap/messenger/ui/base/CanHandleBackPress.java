package uz.gap.messenger.ui.base;

/**
 * A screen that handles back itself. The host asks it through {@link BackPressHandler}.
 */
public interface CanHandleBackPress extends BackPressHandler {
    /**
     * Returns whether the screen consumed the back press.
     */
    boolean handleBackPress();

    @Override
    default boolean onBackPressed() {
        return handleBackPress();
    }
}
