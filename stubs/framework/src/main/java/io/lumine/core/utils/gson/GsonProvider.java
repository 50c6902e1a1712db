// Stand-in for the framework plug-in's Gson instances: one compact, one pretty-printing.
package io.lumine.core.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson instances. Both skip transient fields and leave nulls out.
 */
public final class GsonProvider {

    private static final Gson STANDARD = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private GsonProvider() {
    }

    public static Gson standard() {
        return STANDARD;
    }

    public static Gson prettyPrinting() {
        return PRETTY;
    }
}
