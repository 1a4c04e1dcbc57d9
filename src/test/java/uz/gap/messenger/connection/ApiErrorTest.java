/*
 * Checks how a server refusal reaches app code. A current-state request sent before any sign-in
 * must fail with SocketViewModel.ApiException, carrying the refusal's code and text.
 */
package uz.gap.messenger.connection;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import io.reactivex.observers.TestObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest {

    /** Before sign-in the server refuses the current-state request; its code and text reach the caller. */
    @Test
    public void serverErrorReachesTheCallerAsApiException() throws Exception {
        // Called only to start the server. The app connects to its default port by itself.
        AppTestSupport.server();
        TestObserver<?> result = GapApplication.Companion.getInstance().of(TimelineManager.class).currentState(false).test();
        idleUntil("the answer", () -> result.errorCount() > 0);
        // Assumes the first error is an ApiException. Any other throwable fails the test with a
        // ClassCastException.
        SocketViewModel.ErrorInfo error = ((SocketViewModel.ApiException) result.errors().get(0)).getError();
        assertEquals(401, error.getCode());
        assertEquals("AUTH_KEY_UNREGISTERED", error.getErrorMessage());
    }
}
