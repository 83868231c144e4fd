/*
 * Opens and holds the two JDBC connections for the migration. The source is an embedded Firebird
 * database at the given path, opened with the WIN1251 character set and fixed credentials; the
 * target comes from a full JDBC URL. App prepares all statements through it and closes both
 * connections at the end.
 */
package ru.quarara.armfsstools.datamigrationtool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Connections {

    private Connection sourceConnection;
    private Connection targetConnection;

    /**
     * Same source connection, but the target login comes from the caller instead of the fixed one.
     */
    public Connections(String sourceConnectionUrl, String targetConnectionUrl, String targetUserName, String targetUserPassword) throws ClassNotFoundException, SQLException {
        sourceConnection = DriverManager.getConnection("jdbc:firebirdsql:embedded:" + sourceConnectionUrl + "?lc_ctype=WIN1251", "SYSDBA", "masterkey");
        targetConnection = DriverManager.getConnection(targetConnectionUrl, targetUserName, targetUserPassword);
    }

    public Connections(String sourceConnectionUrl, String targetConnectionUrl) throws ClassNotFoundException, SQLException {
        sourceConnection = DriverManager.getConnection("jdbc:firebirdsql:embedded:" + sourceConnectionUrl + "?lc_ctype=WIN1251", "SYSDBA", "masterkey");
        targetConnection = DriverManager.getConnection(targetConnectionUrl, "fss", "fss");
    }

    Connection getSourceConnection() {
        return this.sourceConnection;
    }

    Connection getTargetConnection() {
        return this.targetConnection;
    }

    /**
     * Each call prepares a new statement that the caller must close.
     */
    PreparedStatement getSourcePreparedStatement(String sql) throws SQLException {
        return sourceConnection.prepareStatement(sql);
    }

    PreparedStatement getTargetPreparedStatement(String sql) throws SQLException {
        return targetConnection.prepareStatement(sql);
    }

    /**
     * Only meaningful when auto-commit is turned off on the target connection.
     */
    void commitTargetConnection() throws SQLException{
        targetConnection.commit();
    }

    void closeConnections() throws SQLException {
        sourceConnection.close();
        targetConnection.close();
    }

}
