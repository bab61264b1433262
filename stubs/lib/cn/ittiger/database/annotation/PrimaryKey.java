/*
 * Stand-in for the cn.ittiger.database SQLite ORM, written for this project from its callers:
 * marks the field that is the table's primary key. With isAutoGenerate the column is
 * INTEGER PRIMARY KEY AUTOINCREMENT and SQLite assigns its value on insert.
 */
package cn.ittiger.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    boolean isAutoGenerate() default false;
}
