/*
 * Android activity that hosts the Flutter app and hooks the generated plugin registrations into
 * its engine.
 */
package com.BradeNia.iNitnem

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Plugins must be attached to this engine before Dart code can reach them.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }
}
