package ellevex.android.setup;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Application-wide setup that must be done before any activity starts.
 */
public class AppInitializer {

    private final Application application;

    public AppInitializer(Application application) {
        this.application = application;
    }

    public void initialize() {
        FirebaseApp.initializeApp(application);
    }
}
