// Stands in for the host platform (kd.bos), in memory.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.lang.Lang;

/**
 * Reads /metadata/{entity number}.properties: name, fields, operations, and {operation}.name and
 * {operation}.plugin. An entity without a file has no metadata.
 */
public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        Properties metadata = load(number);
        return metadata == null ? null
                : new MainEntityType(metadata.getProperty("name"), metadata.getProperty("fields").split(","));
    }

    /**
     * One map per operation: "key", "name" (language name to text) and "plugin".
     */
    public static List<Map<String, Object>> getDataEntityOperate(String number) {
        Properties metadata = load(number);
        if (metadata == null) {
            return null;
        }
        List<Map<String, Object>> operations = new ArrayList<>();
        for (String key : metadata.getProperty("operations").split(",")) {
            Map<String, Object> operation = new HashMap<>();
            operation.put("key", key);
            operation.put("name", Collections.singletonMap(Lang.get().name(), metadata.getProperty(key + ".name")));
            operation.put("plugin", metadata.getProperty(key + ".plugin"));
            operations.add(operation);
        }
        return operations;
    }

    private static Properties load(String number) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".properties")) {
            if (in == null) {
                return null;
            }
            Properties metadata = new Properties();
            metadata.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return metadata;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
