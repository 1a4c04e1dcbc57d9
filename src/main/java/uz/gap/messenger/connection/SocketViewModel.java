/*
 * ViewModel that is also its own LifecycleOwner: the lifecycle sits at CREATED from construction
 * and moves to DESTROYED when the ViewModel is cleared, so lifecycle-aware observers registered
 * against it end with the ViewModel. It also provides the shared scheduler for socket requests and
 * the error types those requests report.
 */
package uz.gap.messenger.connection;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketViewModel extends AndroidViewModel implements LifecycleOwner {

    /**
     * One thread is shared by every instance and by all requests, so work subscribed on the
     * scheduler runs one task at a time in submission order.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    public final static Scheduler scheduler = Schedulers.from(executor);

    final private LifecycleRegistry lifecycleRegistry;

    public SocketViewModel(Application application) {
        super(application);
        lifecycleRegistry = new LifecycleRegistry(this);
        // Checked after the registry exists but before any state is set, so a wrong Application
        // fails at construction.
        if (!(application instanceof SocketConnectionProvider)) {
            throw new RuntimeException("Application must be SocketConnectionProvider");
        }
        lifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
        // The state never advances past CREATED, so observers that wait for STARTED never become
        // active.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    public static class ErrorInfo {
        public int getCode() {
            return code;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        final private int    code;
        final private String errorMessage;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Error{");
            sb.append("code=");
            sb.append(code);
            sb.append(", ");
            sb.append("errorMessage='");
            sb.append(errorMessage);
            sb.append("'");
            sb.append(", ");
            sb.append("functionName='");
            sb.append(functionName);
            sb.append("'");
            sb.append("}");
            return sb.toString();
        }

        public ErrorInfo(int code, String errorMessage, String functionName) {
            this.code = code;
            this.errorMessage = errorMessage;
            this.functionName = functionName;
        }

        final private String functionName;
    }

    public static class ApiException extends RuntimeException {

        public ErrorInfo getError() {
            return error;
        }

        final private ErrorInfo error;

        public ApiException(ErrorInfo error) {
            // Message form is name:code=N, text; for example code 400, text SERIALIZATION and name
            // Foo give Foo:code=400, SERIALIZATION.
            super(error.functionName + ":code=" + error.code + ", " + error.errorMessage);
            this.error = error;
        }
    }

}
