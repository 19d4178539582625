package cc.obnovo.http.GsonTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

/**
 * Base for Gson factories that answer only for exactly one class; subclasses supply the adapter.
 */
public abstract class CustomizedTypeAdapterFactory<C> implements TypeAdapterFactory {
    private final Class<C> customizedClass;

    public CustomizedTypeAdapterFactory(Class<C> customizedClass) {
        this.customizedClass = customizedClass;
    }

    @Override
    @SuppressWarnings("unchecked") // we use a runtime check to guarantee that 'C' and 'T' are equal
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Matches the raw type exactly, so subclasses of the customised class fall back to other
        // factories.
        return type.getRawType() == customizedClass
                ? (TypeAdapter<T>) customizeMyClassAdapter(gson, (TypeToken<C>) type)
                : null;
    }

    private TypeAdapter<C> customizeMyClassAdapter(Gson gson, TypeToken<C> type) {
        // The delegate adapter is looked up and not used; the subclass adapter does all the
        // parsing.
        gson.getDelegateAdapter(this, type);

        return newTypeAdapter(gson);
    }

    /**
     * Hook called before a value is written; does nothing by default.
     */
    protected void beforeWrite(C source, JsonElement toSerialize) {
    }

    /**
     * Hook called after a value is read; does nothing by default.
     */
    protected void afterRead(C source, JsonReader in) {
    }

    protected abstract TypeAdapter<C> newTypeAdapter(final Gson gson);
}
