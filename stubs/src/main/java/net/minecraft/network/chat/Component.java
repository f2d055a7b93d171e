// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat), written for Privelio from its callers; the real game is not served here.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;

/** Text: its own contents and style, then its siblings. */
public interface Component {
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** The plain text of this component and all its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    /** A copy with the same contents, style and (copied) siblings. */
    default MutableComponent m_6881_() {
        MutableComponent copy = m_237113_(getContents());
        Style style = getStyle();
        copy.m_130938_(s -> style);
        for (Component c : getSiblings()) copy.m_7220_(c.m_6881_());
        return copy;
    }

    /** JSON text, as names, lore and sign lines are stored. */
    class Serializer {
        private Serializer() {}

        public static String m_130703_(Component component) {
            return toJson(component).toString();
        }

        private static JsonObject toJson(Component component) {
            JsonObject json = new JsonObject();
            json.addProperty("text", component.getContents());
            Style style = component.getStyle();
            if (style.getColor() != null) json.addProperty("color", style.getColor().getSerializedName());
            if (style.getBold() != null) json.addProperty("bold", style.getBold());
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component c : component.getSiblings()) extra.add(toJson(c));
                json.add("extra", extra);
            }
            return json;
        }

        /** Reads JSON text back; anything that is not JSON text is taken as plain text. */
        public static MutableComponent fromJson(String json) {
            try {
                return fromJson(JsonParser.parseString(json));
            } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
                return m_237113_(json);
            }
        }

        private static MutableComponent fromJson(JsonElement json) {
            if (json.isJsonPrimitive()) return m_237113_(json.getAsString());
            if (json.isJsonArray()) {
                JsonArray array = json.getAsJsonArray();
                MutableComponent first = fromJson(array.get(0));
                for (int i = 1; i < array.size(); i++) first.m_7220_(fromJson(array.get(i)));
                return first;
            }
            JsonObject obj = json.getAsJsonObject();
            MutableComponent c = m_237113_(obj.has("text") ? obj.get("text").getAsString() : "");
            if (obj.has("color")) c.m_130940_(ChatFormatting.valueOf(obj.get("color").getAsString().toUpperCase(Locale.ROOT)));
            if (obj.has("bold")) c.m_130938_(s -> s.m_131162_(obj.get("bold").getAsBoolean()));
            if (obj.has("extra")) for (JsonElement e : obj.getAsJsonArray("extra")) c.m_7220_(fromJson(e));
            return c;
        }
    }
}
