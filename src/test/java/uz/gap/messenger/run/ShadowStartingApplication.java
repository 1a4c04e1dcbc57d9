package uz.gap.messenger.run;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * The part of the system Robolectric leaves out as the app starts: on a phone the manifest's
 * content providers (PicassoProvider, FileProvider, ProcessLifecycleOwnerInitializer) are created
 * before the application's onCreate. Here the application's super.onCreate() creates them.
 * Registered in robolectric.properties, so the start (AppStart) and every test get it.
 */
@Implements(Application.class)
public class ShadowStartingApplication extends ShadowApplication {
    @RealObject private Application application;

    @Implementation
    protected void onCreate() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }
}
