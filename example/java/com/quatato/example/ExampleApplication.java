package com.quatato.example;

import android.app.Application;

import com.quatato.One;
import com.quatato.OneModes;

/**
 * The example host app: it starts the SDK as an app would. The keys are those of the stand-in
 * server's data file (stubs/resources/stub-data.json); the runner passes the server's URL and the
 * mode as system properties.
 */
public class ExampleApplication extends Application {

    public static final String HOST_PROPERTY = "quatato.example.host";
    public static final String MODE_PROPERTY = "quatato.example.mode";

    @Override
    public void onCreate() {
        super.onCreate();
        OneModes mode = "admin".equals(System.getProperty(MODE_PROPERTY))
                ? OneModes.ADMIN_MODE : OneModes.USER_MODE;
        One.getInstance(this).init("example-site-key", "com.quatato.example", "example-api-key",
                "example-shared-secret", "example-user", mode, System.getProperty(HOST_PROPERTY, ""));
    }
}
