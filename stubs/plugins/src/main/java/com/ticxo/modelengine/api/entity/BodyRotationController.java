// Stand-in for the ModelEngine API: how a model's head and body follow its base's rotation.
package com.ticxo.modelengine.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * Angles in degrees. In player mode the body turns like a player's (head first, body after it
 * passes the head angle).
 */
@Getter
@Setter
public class BodyRotationController {

    private boolean playerMode;
    private float maxHeadAngle = 75.0f;
    private float maxBodyAngle = 75.0f;
    private float stableAngle = 15.0f;
}
