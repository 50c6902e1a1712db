// Stand-in for the Paper API: something that may be an operator.
package org.bukkit.permissions;

public interface ServerOperator {

    boolean isOp();

    void setOp(boolean value);
}
