/*
 * Turns a statistics event into JSON: every declared field by name, the ext info nested under
 * "extInfo" the same way; null fields are left out.
 */
package mobi.zendanix.tj;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import mobi.zendanix.tj.util.TjLog;

public class EventJsonBuilder {

    public static String toJson(ZendaNixTjEventInfo event) {
        return toObject(event).toString();
    }

    private static JSONObject toObject(Object source) {
        JSONObject json = new JSONObject();
        for (Field field : source.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(source);
                if (value instanceof ZendaNixTjExtInfo) {
                    value = toObject(value);
                }
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (IllegalAccessException | JSONException e) {
                TjLog.log("field " + field.getName() + " left out: " + e);
            }
        }
        return json;
    }
}
