/*
 * The contract for native plugins: execute runs one action with the raw params string and a call
 * context, and destroy ends the instance.
 */
package org.syvarel.hybridx.plugin;

/**
 * A native plugin that a page runs by class name through the plugin handler (PluginManager). The
 * class needs a public no-argument constructor; one instance serves a page until it is destroyed.
 */
public interface Plugin {
    void execute(PluginCallContext callContext, String action, String params);

    void destroy();
}
