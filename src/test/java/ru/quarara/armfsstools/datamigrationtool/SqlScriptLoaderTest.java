/*
 * Checks how SqlScriptLoader pairs the semicolon-separated statements of a script file. Each
 * select is matched with the insert after it, a trailing select with no insert is dropped, and the
 * returned map keeps the pairs in script order.
 */
package ru.quarara.armfsstools.datamigrationtool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqlScriptLoaderTest {

    @TempDir
    Path dir;

    /**
     * Overwrites the same temp file on each call and returns the loader's select-to-insert pairs.
     */
    private Map<String, String> load(String script) throws Exception {
        Path file = dir.resolve("script.sql");
        Files.write(file, script.getBytes(StandardCharsets.US_ASCII));
        return new SqlScriptLoader(file.toString()).getSelectInsertMap();
    }

    @Test
    void ignoresLastStatementWithoutPair() throws Exception {
        assertEquals(Map.of("select a from t", "insert into u values (?)"),
                load("select a from t;insert into u values (?);select b from t"));
    }

    @Test
    void keepsScriptOrder() throws Exception {
        StringBuilder script = new StringBuilder();
        List<String> selects = new ArrayList<>();
        // Counting down from 20 makes script order differ from sorted order, so a sorted or
        // hash-ordered map would fail.
        for (int i = 20; i > 0; i--) {
            String select = "select * from t" + i;
            selects.add(select);
            script.append(select).append(";insert into u").append(i).append(" values (?);");
        }
        // Comparing key lists rather than maps makes the order part of the check.
        assertEquals(selects, new ArrayList<>(load(script.toString()).keySet()));
    }
}
