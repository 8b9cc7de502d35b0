// Replacement for Realm's configuration: only the name selects a store.
package io.realm;

public class RealmConfiguration {
    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = Realm.DEFAULT_REALM_NAME;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Ignored, like deleteRealmIfMigrationNeeded: an in-memory store never migrates.
         */
        public Builder schemaVersion(long version) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
