/*
 * Turns request objects into XML, and XML replies into objects, by reflection. writeInternal and
 * readInternal share the field list from fields, which walks the class and its superclasses. They
 * also share the element names from keyOf, so a class reads back the names it writes. Reading
 * fills only direct children of the root, and only fields whose type valueOf handles.
 */
package com.mm.neopanicguard.neopg.api;

import android.util.Xml;

import com.google.gson.annotations.SerializedName;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.MultiValueMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Writes a request object, such as EmergencyContactsSendJson, as XML: one element per field,
 * named as the JSON key, under an element named after the class; a list gives one element per
 * entry. Reads a reply sent as XML the same way into the plain fields of the reply class. Form
 * maps are left to the form converter, and JSON replies to Gson.
 */
public class CustomXmlHttpMessageConverter extends AbstractHttpMessageConverter<Object> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Used for application/xml and text/xml bodies only.
     */
    public CustomXmlHttpMessageConverter() {
        super(MediaType.APPLICATION_XML, MediaType.TEXT_XML);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // Any class except a MultiValueMap is accepted; the media types above limit which bodies
        // reach this converter.
        return !MultiValueMap.class.isAssignableFrom(clazz);
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException {
        try {
            // The reply class needs an accessible no-argument constructor.
            Object result = clazz.newInstance();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputMessage.getBody(), UTF_8.name());
            // depth counts open tags, with the root at depth 1, so depth 2 text belongs to a
            // direct child. For example, text 5 in an element code directly under the root sets
            // the field keyed code, while text in an element nested inside code is ignored.
            int depth = 0;
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    name = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                    name = null;
                } else if (event == XmlPullParser.TEXT && depth == 2 && name != null) {
                    Field field = fieldFor(clazz, name);
                    // Unknown element names and unsupported field types leave the field unset; for
                    // a repeated element the last value wins.
                    Object value = field != null ? valueOf(field.getType(), parser.getText().trim()) : null;
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(result, value);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            // Parse errors, bad numbers and reflection failures all surface as
            // HttpMessageNotReadableException.
            throw new HttpMessageNotReadableException("Could not read XML: " + e.getMessage(), e);
        }
    }

    @Override
    protected void writeInternal(Object o, HttpOutputMessage outputMessage) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(outputMessage.getBody(), UTF_8.name());
        serializer.startDocument(UTF_8.name(), null);
        // The root element is the class's simple name, and it closes after all fields.
        serializer.startTag(null, o.getClass().getSimpleName());
        try {
            for (Field field : fields(o.getClass())) {
                field.setAccessible(true);
                Object value = field.get(o);
                // A collection writes one element per entry under the field's key: a list [a, b]
                // keyed phones writes two phones elements holding a and b. Null fields write
                // nothing.
                if (value instanceof Collection) {
                    for (Object item : (Collection<?>) value) {
                        writeElement(serializer, keyOf(field), item);
                    }
                } else if (value != null) {
                    writeElement(serializer, keyOf(field), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        serializer.endTag(null, o.getClass().getSimpleName());
        serializer.endDocument();
    }

    private static void writeElement(XmlSerializer serializer, String name, Object value) throws IOException {
        serializer.startTag(null, name);
        // Values are written through String.valueOf, so numbers and booleans appear as their Java
        // text.
        serializer.text(String.valueOf(value));
        serializer.endTag(null, name);
    }

    private static Field fieldFor(Class<?> clazz, String key) {
        for (Field field : fields(clazz)) {
            // The first match wins. Because fields lists the class's own fields before its
            // superclasses', a subclass field hides a superclass field with the same key.
            if (keyOf(field).equals(key)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static and transient fields are neither written nor read.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    list.add(field);
                }
            }
        }
        return list;
    }

    private static String keyOf(Field field) {
        SerializedName serializedName = field.getAnnotation(SerializedName.class);
        // The SerializedName value, which is also the JSON key, overrides the Java field name.
        return serializedName != null ? serializedName.value() : field.getName();
    }

    /**
     * Text for a String, number or boolean field; other field types stay unset.
     */
    private static Object valueOf(Class<?> type, String text) {
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            // For example, 1, true or TRUE give true, while 0 or yes give false.
            return "1".equals(text) || Boolean.parseBoolean(text);
        }
        return null;
    }
}
