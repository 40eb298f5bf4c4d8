/*
 * Holds the shared Realm configuration in one static field for app-wide use.
 */
package com.lorvevia.icoins.Constants;

import io.realm.RealmConfiguration;

/**
 * App-wide values set at start-up; AppClass builds realmConfig before any screen opens.
 */
public class AppConstants {
    public static RealmConfiguration realmConfig;
}
