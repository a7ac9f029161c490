// Stand-in for the Flutter engine (not served): only the members the app calls.
package io.flutter.plugin.common;

/** Carries method calls between Java's channels and Dart's side (no binary codec in this stand-in). */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, MethodCall call);
}
