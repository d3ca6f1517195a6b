// A small replacement for the outside library d.sp (SimpleProvider), written from its callers.
package d.sp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a String field of a {@link Table} interface as a column; the field's value is the column
 * name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    Type type();

    boolean notNull() default false;

    /**
     * SQLite column types.
     */
    enum Type {
        INTEGER, TEXT
    }
}
