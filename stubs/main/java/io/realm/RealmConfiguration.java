/* Stand-in for Realm's io.realm.RealmConfiguration: names the in-memory store a Realm opens. */
package io.realm;

public class RealmConfiguration {

    final String name;
    final long schemaVersion;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            // Any value is kept in this stub; Realm throws IllegalArgumentException for a negative
            // schema version.
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** The in-memory store never migrates, so there is nothing to delete. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
