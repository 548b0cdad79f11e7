/*
 * Checks Function under Robolectric against the stub servers. Stored keys read false until set and
 * survive a new Function instance. postRequest answers the body, or the fixed error text when the
 * server is marked down or the host is unknown. The JSON lookups report missing keys, null objects
 * and object-versus-array shapes.
 */
package com.sydalor.rentauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/** The rules every answer of the servers passes through. */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

    /**
     * Function holds no state, so one instance serves all tests.
     */
    private final Function function = new Function();

    @After
    public void tearDown() {
        // Resets the shared down flag after every test, so a test that fails while the servers are
        // marked down doesn't leave them down for the next one.
        StubServers.down = false;
    }

    @Test
    public void storedKeysReadFalseUntilSetAndPersist() {
        Context context = RuntimeEnvironment.getApplication();
        // An unset key gives the default text false, not null.
        assertEquals("false", function.getStringResource(context, "rent_auto_key_present"));
        function.setStringResource(context, "rent_auto_key_present", "true");
        // A fresh Function still reads true, showing that the value lives in the preferences and
        // not in the object.
        assertEquals("true", new Function().getStringResource(context, "rent_auto_key_present"));
    }

    @Test
    public void postRequestAnswersTheBodyOrTheErrorText() {
        Screens.startServers();
        String answer = function.postRequest("https://backend.example/api.php",
                Arrays.asList(new Param("\u0441heck_status_app_user", ""), new Param("phone", "+79990000000")));
        assertTrue(answer, answer.contains("\"blocked\":\"1\""));
        // While down is set, the same server's failure has to come back as the error text.
        StubServers.down = true;
        assertEquals("Ошибка при выполнении пост запроса", function.postRequest("https://backend.example/api.php", Arrays.asList(new Param("send", ""))));
        StubServers.down = false;
        // An unknown host also yields the error text instead of an exception.
        assertEquals("Ошибка при выполнении пост запроса", function.postRequest("https://nowhere.example/api.php", Arrays.asList(new Param("send", ""))));
    }

    @Test
    public void jsonLookupsTellMissingKeysAndShapes() throws Exception {
        // The car has an object under images holding an array, and an empty array under extras;
        // mark, parameters and tarif are absent.
        JSONObject car = new JSONObject("{\"model\":\"Rio\",\"images\":{\"image\":[\"a\"]},\"extras\":[]}");
        assertEquals("Rio", function.checkJsonObjectStringParam(car, "model"));
        assertEquals("Данные не найдены", function.checkJsonObjectStringParam(car, "mark"));
        assertEquals("Данные не найдены", function.checkJsonObjectStringParam(null, "mark"));
        // Chained lookups reach the image array; its single entry gives length 1.
        assertEquals(1, function.checkJsonObjectArrayParam(function.checkJsonObjectObjectParam(car, "images"), "image").length());
        assertNull(function.checkJsonObjectObjectParam(car, "parameters"));
        assertNull(function.checkJsonObjectObjectParam(null, "images"));
        assertNull(function.checkJsonObjectArrayParam(null, "extra"));
        assertNull(function.checkJsonObjectArrayParam(car, "tarif"));

        // The first case has an object under Card and gives true; the second has an array and
        // gives false.
        assertTrue(function.searchInJson("{\"CardList\":{\"Card\":{\"CardNumber\":\"1\"}}}", "\"Card\":"));
        assertFalse(function.searchInJson("{\"CardList\":{\"Card\":[{\"CardNumber\":\"1\"}]}}", "\"Card\":"));
        // An empty array gives false, and a key absent from the text gives false too.
        assertFalse(function.searchInJson("{\"CardList\":[]}", "\"CardList\":"));
        assertFalse(function.searchInJson("{\"CardList\":[]}", "\"Card\":"));
        // Whitespace between the colon and the brace is skipped.
        assertTrue(function.searchInJson("{\"Transaction\": {\"Income\":\"1\"}}", "\"Transaction\":"));
    }
}
