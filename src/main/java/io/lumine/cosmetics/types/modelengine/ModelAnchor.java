package io.lumine.cosmetics.types.modelengine;

/**
 * Which rotation a model placed on a player follows: BODY turns with the body, HEAD with where the
 * player looks (yaw and pitch).
 */
public enum ModelAnchor {
    BODY,
    HEAD
}
