// Stand-in for the Paper API: the context a data type converts values in.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
}
