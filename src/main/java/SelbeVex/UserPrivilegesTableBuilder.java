/*
 * Builds a generated table with one row for each user of each database in a PrivilegeStore. Each
 * row has User and Db, plus a "Y" or "N" column for each of eleven privileges, checked with
 * hasPrivilege. The rows are gathered into a list and returned as a ListRowSource over the
 * inherited statement and columns.
 */
package SelbeVex;

import java.util.ArrayList;
import java.util.List;

final class UserPrivilegesTableBuilder extends GeneratedTable {
    private final PrivilegeStore privileges;
    
    public UserPrivilegesTableBuilder(PrivilegeStore privileges, ColumnInfo[] dataFields) {
        super(null, dataFields);
        this.privileges = privileges;
    }
    
    @Override
    public RowSource buildRows() throws Exception {
        final List rows = new ArrayList<>();
        
        final String[] databases = privileges.getDatabases();
        // One builder serves every row. Each iteration sets all thirteen columns before build(),
        // so no value is left over from the previous row.
        RowBuilder rowBuilder = new DefaultRowBuilder();
        for (final String database : databases) {
            final DatabasePrivileges databasePrivileges = privileges.getDatabase(database);
            for (final String user : databasePrivileges.getUsers()) {
                rowBuilder
                        .set("User", user)
                        .set("Db", database)
                        .set("Select_priv",      (databasePrivileges.hasPrivilege(user, Privilege.Select_priv)      ? "Y" : "N"))
                        .set("Insert_priv",      (databasePrivileges.hasPrivilege(user, Privilege.Insert_priv)      ? "Y" : "N"))
                        .set("Update_priv",      (databasePrivileges.hasPrivilege(user, Privilege.Update_priv)      ? "Y" : "N"))
                        .set("Delete_priv",      (databasePrivileges.hasPrivilege(user, Privilege.Delete_priv)      ? "Y" : "N"))
                        .set("Create_priv",      (databasePrivileges.hasPrivilege(user, Privilege.Create_priv)      ? "Y" : "N"))
                        .set("Drop_priv",        (databasePrivileges.hasPrivilege(user, Privilege.Drop_priv)        ? "Y" : "N"))
                        .set("Grant_priv",       (databasePrivileges.hasPrivilege(user, Privilege.Grant_priv)       ? "Y" : "N"))
                        .set("Show_db_priv",     (databasePrivileges.hasPrivilege(user, Privilege.Show_db_priv)     ? "Y" : "N"))
                        .set("Show_view_priv",   (databasePrivileges.hasPrivilege(user, Privilege.Show_view_priv)   ? "Y" : "N"))
                        .set("Alter_priv",       (databasePrivileges.hasPrivilege(user, Privilege.Alter_priv)       ? "Y" : "N"))
                        .set("Lock_tables_priv", (databasePrivileges.hasPrivilege(user, Privilege.Lock_tables_priv) ? "Y" : "N"));
                // Rows follow the order of getDatabases, with users listed within each database in
                // the order getUsers returns them.
                rows.add(rowBuilder.build());
            }
        }
        
        // An empty store gives a source with no rows.
        return new ListRowSource(statement, rows, columns);
    }
}
