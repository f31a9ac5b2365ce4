/*
 * Builds JSON encoders from per-class registries. Object encoders and value encoders are kept in
 * two maps, and registering a class in one removes it from the other, so each class has at most
 * one kind. String, Boolean and Date value encoders are registered at construction. Classes with
 * no entry go to the fallback, which by default throws EncodingException naming the type.
 * createJsonEncoder returns an Encoder that passes both maps, the fallback and the null-handling
 * flag to a new JsonDataEncoder on every call.
 */
package json.encoding;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import encoding.Encoder;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;
import encoding.ValueEncoder;
import encoding.ValueEncoderContext;
import translate.contract.Configurator;
import translate.contract.TranslatorProvider;

public final class JsonEncoderBuilder implements TranslatorProvider{
    /**
     * The default fallback writes nothing and throws, naming the value's canonical class name.
     */
    private static final ObjectEncoder unknownTypeEncoder = (value, context) -> throwNoEncoderFound(value, (ObjectEncoderContext) context);
    private static final ValueEncoder stringEncoder = (value, context) -> encodeString((String) value, (ValueEncoderContext) context);
    private static final ValueEncoder booleanEncoder = (value, context) -> encodeBoolean((Boolean) value, (ValueEncoderContext) context);
    /**
     * One instance is shared by every builder, so its formatter is locked during use, because
     * SimpleDateFormat is not thread-safe.
     */
    private static final JsonEncoderBuilder.DateEncoder dateEncoder = new JsonEncoderBuilder.DateEncoder();
    private final Map objectEncoders;
    private final Map valueEncoders;
    private ObjectEncoder fallbackEncoder;
    private boolean ignoreNulls;

    private static void throwNoEncoderFound(Object object, ObjectEncoderContext unused) {
        throw new EncodingException("Couldn't find encoder for type " + object.getClass().getCanonicalName());
    }

    private static void encodeString(String s, ValueEncoderContext valueEncoderContext) throws IOException {
        valueEncoderContext.addString(s);
    }

    private static void encodeBoolean(Boolean b, ValueEncoderContext valueEncoderContext) throws IOException {
        valueEncoderContext.addBooleanValue(b.booleanValue());
    }

    public JsonEncoderBuilder() {
        this.objectEncoders = new HashMap();
        this.valueEncoders = new HashMap();
        this.fallbackEncoder = unknownTypeEncoder;
        this.ignoreNulls = false;
        this.registerValueEncoder(String.class, stringEncoder);
        this.registerValueEncoder(Boolean.class, booleanEncoder);
        this.registerValueEncoder(Date.class, dateEncoder);
    }

    public Encoder createJsonEncoder() {
        return new Encoder() {
            @Override
            public void encode(Object obj, Writer writer) throws IOException {
                // The builder's fields are read at each encode, not when createJsonEncoder ran, so
                // encoders registered later or a later setIgnoreNulls still apply. A fresh
                // JsonDataEncoder per call keeps no state between calls.
                JsonDataEncoder jsonDataEncoder = new JsonDataEncoder(writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNulls);
                jsonDataEncoder.encodeObject(obj, false);
                jsonDataEncoder.finish();
            }

            @Override
            public String encodeToString(Object obj) {
                StringWriter stringWriter = new StringWriter();
                // EncodingException is unchecked and still propagates. Only an IOException is
                // swallowed, returning whatever was written before the failure.
                try {
                    encode(obj, stringWriter);
                } catch (IOException unused) {
                }
                return stringWriter.toString();
            }
        };
    }

    public JsonEncoderBuilder configure(Configurator configurator) {
        // The configurator receives this builder and can register encoders on it. Returning this
        // allows chaining.
        configurator.configure(this);
        return this;
    }

    public JsonEncoderBuilder setIgnoreNulls(boolean ignoreNulls) {
        this.ignoreNulls = ignoreNulls;
        return this;
    }

    @Override
    public JsonEncoderBuilder getComponent(Class cls, ObjectEncoder objectEncoder) {
        this.objectEncoders.put(cls, objectEncoder);
        this.valueEncoders.remove(cls);
        return this;
    }

    public JsonEncoderBuilder registerValueEncoder(Class cls, ValueEncoder valueEncoder) {
        // Mirror of getComponent. For example, registering Date.class through getComponent removes
        // the built-in date encoder, and calling this again restores a value encoder.
        this.valueEncoders.put(cls, valueEncoder);
        this.objectEncoders.remove(cls);
        return this;
    }

    private static final class DateEncoder implements ValueEncoder {
        private static final DateFormat dateFormat;

        private DateEncoder() {
        }

        @Override
        public void encodeValue(Object obj, Object obj2) throws IOException {
            this.encodeDate((Date) obj, (ValueEncoderContext) obj2);
        }

        public void encodeDate(Date date, ValueEncoderContext valueEncoderContext) throws IOException {
            String formatted;
            // Locks the shared formatter because one DateEncoder serves all builders and threads.
            synchronized (dateFormat) {
                formatted = dateFormat.format(date);
            }
            valueEncoderContext.addString(formatted);
        }

        static {
            // Fixed UTC and Locale.US keep output identical on every device. For example, the
            // epoch instant becomes "1970-01-01T00:00:00.000Z".
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            dateFormat.setTimeZone(timeZone);
        }
    }
}
