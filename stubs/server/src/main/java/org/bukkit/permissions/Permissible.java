// Stand-in for the Paper API: something that has permissions.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {

    boolean hasPermission(String name);
}
