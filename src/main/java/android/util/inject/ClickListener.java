/*
 * Runtime annotation read by BaseFragment, which binds each such public method to every view whose
 * tag equals name; the method must take a single View.
 */
package android.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method to be called with the clicked view when a layout view tagged with this name is clicked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClickListener {
    String name();
}
