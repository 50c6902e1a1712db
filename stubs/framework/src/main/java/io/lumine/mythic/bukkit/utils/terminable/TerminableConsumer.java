// Stand-in for the framework plug-in's terminable owner: whatever closes the terminables bound to it.
package io.lumine.mythic.bukkit.utils.terminable;

/**
 * Takes terminables and closes them when its own life ends.
 */
public interface TerminableConsumer {

    <T extends AutoCloseable> T bind(T terminable);
}
