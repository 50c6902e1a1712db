// Stand-in for the Paper API: the movement keys a player holds.
package org.bukkit;

public interface Input {

    boolean isForward();

    boolean isBackward();

    boolean isLeft();

    boolean isRight();

    boolean isJump();

    boolean isSneak();

    boolean isSprint();
}
