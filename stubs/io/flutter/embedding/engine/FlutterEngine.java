/*
 * Stand-in for the Flutter engine (io.flutter.embedding.engine.FlutterEngine), which no registry
 * serves. The app embeds no Flutter engine: the plugins only receive this as the engine of the
 * page that calls them, and none of its members is called.
 */
package io.flutter.embedding.engine;

public class FlutterEngine {
}
