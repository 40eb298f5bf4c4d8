/*
 * Initialises Realm for the process and builds the shared configuration that activities read from
 * AppConstants.realmConfig. If the schema changes, the stored file is deleted rather than
 * migrated.
 */
package com.lorvevia.icoins;

import android.app.Application;

import com.lorvevia.icoins.Constants.AppConstants;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class AppClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Realm.init(this);
        AppConstants.realmConfig = new RealmConfiguration.Builder()
                .name("icoins.realm")
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build();
    }

}
