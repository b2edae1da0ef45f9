package vn.alleren.ioffice;

import android.app.Activity;
import android.app.Application;

import vn.alleren.ioffice.service.DataManager;

/**
 * The application: holds the session's DataManager and the activity in front, for fragments that
 * reach MainActivity's waiting label.
 */
public class App extends Application {
    private static App instance;

    public DataManager dataManager;
    public Activity cur_activiy;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dataManager = new DataManager();
    }

    public void setCur_activiy(Activity cur_activiy) {
        this.cur_activiy = cur_activiy;
    }
}
