/*
 * Keeps a Uri together with a prefix and a suffix, and acts as the source for typed flags. It
 * passes itself to FlagValue's static factories, one method per value kind, so every flag made
 * from one builder refers back to the same builder. The public constructor sets the prefix and
 * suffix to empty strings.
 */
package phenotype;

import android.net.Uri;

public final class FlagBuilder {
    final Uri uri;
    final String prefix;
    final String suffix;
    private final String namespace = null;
    private final boolean ignoreMissing;
    private final boolean skipCache;

    public FlagBuilder(Uri uri) {
        this(null, uri, "", "", false, false);
    }

    private FlagBuilder(String namespace, Uri uri, String prefix, String suffix, boolean ignoreMissing, boolean skipCache) {
        this.uri = uri;
        this.prefix = prefix;
        this.suffix = suffix;
        this.ignoreMissing = false;
        this.skipCache = false;
    }

    /**
     * Each factory passes this builder, the flag name and the given default to the FlagValue
     * factory for its type.
     */
    public final FlagValue<Double> doubleFlag(String name, double value) {
        return FlagValue.ofDouble(this, name, value);
    }

    public final FlagValue<Integer> intFlag(String name, int value) {
        return FlagValue.ofInt(this, name, value);
    }

    public final FlagValue<Long> longFlag(String name, long value) {
        return FlagValue.ofLong(this, name, value);
    }

    public final FlagValue<Boolean> booleanFlag(String name, boolean value) {
        return FlagValue.ofBoolean(this, name, value);
    }

    public final FlagValue<String> stringFlag(String name, String value) {
        return FlagValue.ofString(this, name, value);
    }
}
