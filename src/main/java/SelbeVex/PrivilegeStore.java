package SelbeVex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The privileges of users by database, in memory, with the databases in the order they were added.
 */
class PrivilegeStore {
    private final Map<String, DatabasePrivileges> databases = new LinkedHashMap<>();

    /** A store that holds the given databases, with no users yet. */
    PrivilegeStore(String... databaseNames) {
        for (String name : databaseNames) {
            databases.put(name, new DatabasePrivileges());
        }
    }

    /** Gives the user the privileges on the database, adding either when it is new. */
    public void grant(String database, String user, Privilege... privileges) {
        databases.computeIfAbsent(database, name -> new DatabasePrivileges()).grant(user, privileges);
    }

    public String[] getDatabases() {
        return databases.keySet().toArray(new String[0]);
    }

    public DatabasePrivileges getDatabase(String name) {
        return databases.get(name);
    }
}
