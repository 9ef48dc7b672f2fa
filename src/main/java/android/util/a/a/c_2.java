/*
 * Row holder that fills its own @ViewInject fields from its row view as it is built; the static
 * a() does the same for any object, and BaseFragment uses it for fragments.
 */
package android.util.a.a;

import android.util.inject.ViewInject;
import android.view.View;

import java.lang.reflect.Field;

/**
 * A row holder whose @ViewInject fields are filled from its view.
 */
public class c_2 extends b_2 {

    public c_2(View view) {
        super(view);
        a(this, view);
    }

    /**
     * Sets each @ViewInject field of target, in its class and those above, to the view with that id.
     */
    public static void a(Object target, View root) {
        // Walks up the class chain so fields declared in superclasses are filled too, stopping
        // before Object.
        for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    // Lets private fields be set.
                    field.setAccessible(true);
                    try {
                        // findViewById gives null when no view has that id, so the field is then
                        // set to null rather than left as it was.
                        field.set(target, root.findViewById(inject.id()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
