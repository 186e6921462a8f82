/*
 * Checks that the privileges table yields one row per user and database pair, merging repeated
 * grants into that row, with a Y or N column for every Privilege value.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class UserPrivilegesTableBuilderTest {
    @Test
    void oneRowPerUserPerDatabaseInOrder() throws Exception {
        PrivilegeStore store = new PrivilegeStore("empty");
        store.grant("shop", "ann", Privilege.Select_priv, Privilege.Insert_priv);
        store.grant("shop", "bob", Privilege.Select_priv, Privilege.Select_priv);
        store.grant("hr", "ann", Privilege.Lock_tables_priv);
        store.grant("shop", "ann", Privilege.Alter_priv);
        List<String> names = new ArrayList<>(List.of("User", "Db"));
        for (Privilege p : Privilege.values()) names.add(p.name());
        ColumnInfo[] columns = names.stream().map(ColumnInfo::new).toArray(ColumnInfo[]::new);

        RowSource rows = new UserPrivilegesTableBuilder(store, columns).buildRows();
        List<String> got = new ArrayList<>();
        while (rows.next()) {
            StringBuilder row = new StringBuilder();
            for (String n : names) row.append(rows.getValue(n)).append(n.equals("Db") ? " " : "");
            got.add(row.toString());
        }
        // Ann's two grants on shop share a row with Select, Insert and Alter set. Bob's doubled
        // Select gives one Y. Rows follow the order each pair was first granted.
        assertEquals(List.of("annshop YYNNNNNNNYN", "bobshop YNNNNNNNNNN", "annhr NNNNNNNNNNY"), got);
    }
}
