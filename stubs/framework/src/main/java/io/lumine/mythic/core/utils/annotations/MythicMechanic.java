// Stand-in for the framework's marker of skill mechanic classes.
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a mechanic class: the name and aliases a skill line can call it by.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MythicMechanic {
    String name();

    String[] aliases() default {};

    String description() default "";
}
