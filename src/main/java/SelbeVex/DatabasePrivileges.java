package SelbeVex;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The users of one database and the privileges each holds, with the users in the order added.
 */
class DatabasePrivileges {
    private final Map<String, Set<Privilege>> users = new LinkedHashMap<>();

    void grant(String user, Privilege... privileges) {
        users.computeIfAbsent(user, name -> EnumSet.noneOf(Privilege.class)).addAll(List.of(privileges));
    }

    public Set<String> getUsers() {
        return users.keySet();
    }

    public boolean hasPrivilege(String user, Privilege privilege) {
        return users.get(user).contains(privilege);
    }
}
