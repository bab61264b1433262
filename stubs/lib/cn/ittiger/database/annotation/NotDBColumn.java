/*
 * Stand-in for the cn.ittiger.database SQLite ORM, written for this project from its callers:
 * a field marked with it is not a column of its class's table.
 */
package cn.ittiger.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotDBColumn {
}
