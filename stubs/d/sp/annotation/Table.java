// A small replacement for the outside library d.sp (SimpleProvider), written from its callers.
package d.sp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface nested in a {@link d.sp.SimpleProvider} as one of its tables.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    /**
     * The table name, also the path of its content URI.
     */
    String value();

    /**
     * The ORDER BY clause of queries that give none.
     */
    String defaultSortOrder() default "";
}
