package plugin;

import binding.PluginBinding;

/** Stand-in for the app framework's plug-in interface: the framework attaches and detaches it. */
public interface FlutterPlugin {
    void onAttachedToEngine(PluginBinding binding);

    void onDetachedFromEngine(PluginBinding binding);
}
