// Stand-in for the Paper API: flags that change what a teleport does.
package io.papermc.paper.entity;

public interface TeleportFlag {

    /** What of the entity's state the teleport keeps. */
    enum EntityState implements TeleportFlag {
        RETAIN_PASSENGERS
    }
}
