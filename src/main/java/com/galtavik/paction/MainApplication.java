/*
 * Stores the application context in a static field at process start and initialises CognitoService
 * with this application.
 */
package com.galtavik.paction;

import android.app.Application;
import android.content.Context;

import com.galtavik.paction.core.services.CognitoService;

public class MainApplication extends Application {

    private static Context context;

    /**
     * The application context, set first thing in onCreate.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before CognitoService.init, so getContext already returns it during that call.
        context = getApplicationContext();
        CognitoService.init(this);
    }
}
