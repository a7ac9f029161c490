// Stand-in for the Flutter engine (not served): only the members the app calls.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    /** What a v1 Flutter host hands a plugin's registerWith. */
    interface Registrar {
        Context context();

        BinaryMessenger messenger();
    }
}
