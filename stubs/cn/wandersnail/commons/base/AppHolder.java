// Stand-in for the wandersnail commons AppHolder: keeps the application for the library.
package cn.wandersnail.commons.base;

import android.app.Application;

public class AppHolder {
    private static Application application;

    public static void initialize(Application app) {
        application = app;
    }
}
