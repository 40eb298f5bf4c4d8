/* Stand-in for Realm's io.realm.RealmModel (Realm does not run on a plain JVM): the marker of stored classes. */
package io.realm;

public interface RealmModel {
}
