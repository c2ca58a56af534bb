package com.ixlalor.mobile.android.sharebox.model.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;

import java.util.Date;
import java.util.List;

/** Items as the server sends them, read and written the way the operations do. */
public class JsonTransformerTest {

    private static final String SERVER_ITEMS = "[{\"id\":42,\"parentId\":7,\"name\":\"beach.jpg\",\"size\":2048,"
            + "\"isDir\":false,\"modificationDate\":\"2023-01-31T12:34:56Z\",\"mimeType\":\"image/jpeg\","
            + "\"unknownField\":{\"x\":1},"
            + "\"creator\":{\"email\":\"jane@example.com\",\"firstName\":\"Jane\",\"lastName\":\"Doe\","
            + "\"initials\":\"JD\",\"isMe\":true}},"
            + "{\"id\":43,\"name\":\"Photos\",\"isDir\":true,\"modificationDate\":\"2023-01-31T14:34:56.250+02:00\"}]";

    @Test
    public void serverItemsKeepTheirCreatorAndDatesThroughARoundTrip() throws JsonTransformerException {
        final JsonTransformer transformer = new JsonTransformer();
        final List<Item> items = transformer.transform(SERVER_ITEMS, new TypeToken<List<Item>>() {
        });

        final Item file = items.get(0);
        assertEquals(Integer.valueOf(42), file.id);
        assertEquals(new Date(1675168496000L), file.modificationDate);
        assertEquals("Jane", file.creator.firstName);
        assertEquals("Doe", file.creator.lastName);
        assertEquals("JD", file.creator.initials);
        assertEquals(Boolean.TRUE, file.creator.isMe);
        assertEquals(new Date(1675168496250L), items.get(1).modificationDate);

        final Item again = transformer.transform(transformer.transform(file), new TypeToken<Item>() {
        });
        assertEquals(file.modificationDate, again.modificationDate);
        assertEquals("jane@example.com", again.creator.email);
        assertEquals("beach.jpg", again.name);
        assertTrue(transformer.transform(file).contains("\"modificationDate\":\"2023-01-31T12:34:56Z\""));
    }
}
