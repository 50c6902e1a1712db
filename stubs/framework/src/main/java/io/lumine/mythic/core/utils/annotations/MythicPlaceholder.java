// Stand-in for the framework's marker of `<…>` placeholder classes.
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a placeholder class. {@code usedPlaceholderArguments} is -1 when the placeholder takes any
 * number of extra dotted arguments after its name, 0 when it takes none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MythicPlaceholder {
    String placeholder();

    int usedPlaceholderArguments() default 0;
}
