/*
 * Lets Gson store a list of mixed layer subclasses and get the same subclasses back. serialize
 * records each layer's numeric type beside its data, and deserialize reads that number first to
 * choose the concrete class for the data object.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.state;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import app.drawing.DrawableSticker;
import app.drawing.EmojiSticker;
import app.drawing.Layer;
import app.drawing.ShapeLayer;
import app.drawing.TextSticker;
import app.models.DrawingView;

/**
 * Writes and reads the layers of a saved template. Each layer is stored as {"type": getType(),
 * "data": its fields}, and the type picks the class it is read back as: 1 text, 2 image, 3 emoji,
 * 4 shape, 5 drawing.
 */
public class GsonGenericLayerAdapter implements JsonSerializer<DrawableSticker>, JsonDeserializer<DrawableSticker> {

    @Override
    public JsonElement serialize(DrawableSticker layer, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("type", layer.getType());
        // Serializing with the runtime class, not DrawableSticker, writes the subclass's own
        // fields.
        json.add("data", context.serialize(layer, layer.getClass()));
        return json;
    }

    @Override
    public DrawableSticker deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // If "type" is missing, object.get returns null and getAsInt throws a
        // NullPointerException.
        int type = object.get("type").getAsInt();
        return context.deserialize(object.get("data"), layerClass(type));
    }

    /**
     * These numbers must match each class's getType(). Otherwise a saved layer comes back as a
     * different class, or fails to read.
     */
    private static Class<? extends DrawableSticker> layerClass(int type) {
        switch (type) {
            case 1:
                return TextSticker.class;
            case 2:
                return Layer.class;
            case 3:
                return EmojiSticker.class;
            case 4:
                return ShapeLayer.class;
            case 5:
                return DrawingView.class;
            default:
                throw new JsonParseException("Unknown layer type " + type);
        }
    }
}
