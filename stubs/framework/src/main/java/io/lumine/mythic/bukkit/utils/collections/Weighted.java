// Stand-in for the framework plug-in's weighted element: something that names its own draw weight.
package io.lumine.mythic.bukkit.utils.collections;

/**
 * An element with a weight for weighted draws.
 */
public interface Weighted {

    double getWeight();
}
