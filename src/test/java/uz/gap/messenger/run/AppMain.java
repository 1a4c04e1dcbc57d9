package uz.gap.messenger.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Command-line start of the app (README): runs AppStart and reports how it went. */
public class AppMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "app start: ok" : "app start: failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
