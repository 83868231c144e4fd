/*
 * Reads a SQL script and pairs its semicolon-separated statements in order, each select with the
 * insert that follows it.
 */
package ru.quarara.armfsstools.datamigrationtool;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SqlScriptLoader {

    //TODO сделать нормальную структуру хранения

    private HashMap<String, String> selectInsertMap = new LinkedHashMap<String, String>();

    SqlScriptLoader(String sqlFileUrl) throws IOException {
        byte[] sqlFileBytes = Files.readAllBytes(Paths.get(sqlFileUrl));
        // Uses the platform default charset, so the script must be saved in that encoding.
        String sqlFileContent = new String(sqlFileBytes, Charset.defaultCharset());
        // statements alternate: select, then the matching insert
        String[] sqlArray = sqlFileContent.split(";");
        // A trailing piece with no partner, such as text after the last semicolon, is dropped. A
        // repeated select text keeps only its last insert.
        for (int i = 0; i + 1 < sqlArray.length; i = i+2) {
            selectInsertMap.put(sqlArray[i], sqlArray[i + 1]);
        }
    }

    HashMap<String, String> getSelectInsertMap() {
        return selectInsertMap;
    }

}
