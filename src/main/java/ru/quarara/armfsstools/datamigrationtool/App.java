/*
 * Copies rows from a source database into a target one using select/insert pairs read from a
 * script, with the script path and both connection URLs taken from the arguments. Each pair's rows
 * are bound column by column into the insert and sent as one batch. A failed batch is logged to
 * import.log, and the next pair still runs.
 */
package ru.quarara.armfsstools.datamigrationtool;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class App {


    public static void main(String[] args) throws IOException, SQLException, ClassNotFoundException {
        // The log is overwritten on each run and receives only batch failures.
        PrintWriter w = new PrintWriter("import.log", "UTF-8");
        String sqlScriptFileUrl = args[0];
        String sourceConnectionUrl = args[1];
        String targetConnectionUrl = args[2];
        SqlScriptLoader sqlScriptLoader = new SqlScriptLoader(sqlScriptFileUrl);
        HashMap<String, String> selectInsertMap = sqlScriptLoader.getSelectInsertMap();
        Connections connections = new Connections(sourceConnectionUrl, targetConnectionUrl);

        try {
            // Pairs come back in script order because the loader fills a LinkedHashMap.
            for (Map.Entry<String, String> mapEntry : selectInsertMap.entrySet()) {

                String sourceSQLText = mapEntry.getKey();
                String targetSQLText = mapEntry.getValue();

                PreparedStatement sourcePST = connections.getSourcePreparedStatement(sourceSQLText);
                PreparedStatement targetPST = connections.getTargetPreparedStatement(targetSQLText);

                ResultSet sourceRS = sourcePST.executeQuery();
                ResultSetMetaData sourceRSMetadata = sourceRS.getMetaData();

                // Column i of the select is bound to parameter i of the insert, so both statements
                // must list the same number of columns in the same order.
                while (sourceRS.next()) {
                    // columns of other types are copied with getObject and setObject
                    for (int i = 1; i <= sourceRSMetadata.getColumnCount(); i++) {
                        // The driver's database type name must match exactly, so any other name
                        // falls through to the default branch.
                        switch (sourceRSMetadata.getColumnTypeName(i)) {
                            case "VARCHAR": {
                                targetPST.setString(i, sourceRS.getString(i));
                                break;
                            }
                            case "INTEGER": {
                                targetPST.setObject(i, sourceRS.getObject(i), Types.INTEGER);
                                break;
                            }
                            case "DATE": {
                                targetPST.setDate(i, sourceRS.getDate(i));
                                break;
                            }
                            case "CHAR": {
                                targetPST.setString(i, sourceRS.getString(i));
                                break;
                            }
                            default: {
                                targetPST.setObject(i, sourceRS.getObject(i));
                            }
                        }
                    }

                    // Every row of the table is held in one batch until executeBatch below.
                    targetPST.addBatch();
                }

                try {
                    targetPST.executeBatch();
                } catch (SQLException e) {
                    // The table name is cut from the insert text. For "insert into T(A,B) values
                    // (?,?)", the prefix is dropped, then everything from the first parenthesis to
                    // the line end is removed, leaving "T".
                    w.println("Импорт таблицицы " + targetSQLText.replaceFirst("insert into ", "").replaceAll("\\(.*|values", "").trim() + " завершился с ошибкой:");
                    showSQLException(e, w);
                }
                sourceRS.close();
                sourcePST.close();
                targetPST.close();
            }
        } finally {
            connections.closeConnections();
            w.close();
        }
    }

    private static void showSQLException(SQLException e, PrintWriter w) {
        // Walks the getNextException chain, since one batch failure can carry several exceptions,
        // and logs the message, vendor error code and SQLState for each.
        for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
            w.println(ex.getMessage());
            w.println("Код ошибки: " + ex.getErrorCode());
            w.println("Состояние: " + ex.getSQLState());
        }
    }
}
