/*
 * Runs the whole migration end to end. It builds an embedded Firebird source database in WIN1251
 * with two rows, recreates a matching table in a local PostgreSQL target, and writes a
 * four-statement script made of two select/insert pairs. The first pair inserts into a table that
 * does not exist, so the run must log that failure and still copy the second pair's rows. Those
 * rows are read back and compared as strings, and the log text is checked too.
 */
package ru.quarara.armfsstools.datamigrationtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.firebirdsql.management.FBManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppTest {

    @TempDir
    Path dir;

    @Test
    void migratesRowsAndLogsFailedTable() throws Exception {
        String source = dir.resolve("source.fdb").toString();
        // The manager is closed as soon as the file is created, and Connections then opens the
        // source by its path.
        try (FBManager manager = new FBManager("EMBEDDED")) {
            manager.start();
            manager.setDefaultCharacterSet("WIN1251");
            manager.createDatabase(source, "SYSDBA", "masterkey");
        }
        // Needs a PostgreSQL server on localhost with a database named fss.
        String target = "jdbc:postgresql://localhost/fss";
        Connections connections = new Connections(source, target);
        try (Statement st = connections.getSourceConnection().createStatement()) {
            st.execute("create table people (id integer, name varchar(30), code char(3), born date, paid numeric(9, 2))");
            st.execute("insert into people values (1, 'Иван Петров', 'АБВ', '1980-01-02', 1234.5)");
            // This row has null id and paid to check that nulls survive the copy, and the Cyrillic
            // text checks the WIN1251 conversion.
            st.execute("insert into people values (null, 'Мария', 'ЁЖЗ', '1990-12-31', null)");
        }
        try (Statement st = connections.getTargetConnection().createStatement()) {
            // Dropping the table first lets the test run again against the same target database.
            st.execute("drop table if exists app_test_people");
            st.execute("create table app_test_people (id integer, name varchar(30), code char(3), born date, paid numeric(9, 2))");
        }
        Path script = dir.resolve("script.sql");
        // The script is plain ASCII, so all Cyrillic text comes from the source rows.
        Files.write(script, ("select id, name from people;\n"
                + "insert into app_test_missing (id, name) values (?, ?);\n"
                + "select id, name, code, born, paid from people;\n"
                + "insert into app_test_people (id, name, code, born, paid) values (?, ?, ?, ?, ?);\n").getBytes(StandardCharsets.US_ASCII));

        App.main(new String[] {script.toString(), source, target});

        List<String> rows = new ArrayList<>();
        try (ResultSet rs = connections.getTargetConnection().createStatement().executeQuery("select * from app_test_people order by id")) {
            while (rs.next()) {
                rows.add(rs.getObject(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getDate(4) + "|" + rs.getObject(5));
            }
        }
        connections.closeConnections();
        // 1234.5 reads back as 1234.50 because the target column has scale 2, and the null id
        // sorts last because PostgreSQL puts nulls last in ascending order.
        assertEquals(List.of("1|Иван Петров|АБВ|1980-01-02|1234.50", "null|Мария|ЁЖЗ|1990-12-31|null"), rows);
        // import.log is read from the working directory, not from the temp directory.
        String log = new String(Files.readAllBytes(Paths.get("import.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("Импорт таблицицы app_test_missing завершился с ошибкой:"), log);
        // 42P01 is the SQLSTATE PostgreSQL reports for an undefined table.
        assertTrue(log.contains("Состояние: 42P01"), log);
    }
}
