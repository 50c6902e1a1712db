// Stand-in for the framework's marker of `%…%` (PlaceholderAPI) placeholder classes.
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a PlaceholderAPI placeholder class: {@code %<plugin>_<placeholder>[_args]%}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MythicPAPIPlaceholder {
    String placeholder();
}
