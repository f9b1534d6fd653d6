package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.view.View;

import com.tortatix.easdk_base.annotaion.ViewMapping;

import java.lang.reflect.Field;

/**
 * Fills the target's @ViewMapping fields (its own class and superclasses) with the views of root
 * found by resource name; a name that is not found leaves the field null.
 */
public final class ViewInjector {
    private ViewInjector() {
    }

    public static void inject(Object target, View root) {
        Context context = root.getContext();
        // Superclass fields are filled too, so a base page's mappings work; Object is skipped.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) {
                    continue;
                }
                // An id of 0 means no such resource. The field is then set to null, even if it
                // held a view before.
                int id = context.getResources().getIdentifier(mapping.str_ID(), mapping.type(), context.getPackageName());
                try {
                    field.setAccessible(true);
                    // findViewById also gives null when the id exists but root has no such view.
                    field.set(target, id == 0 ? null : root.findViewById(id));
                } catch (IllegalAccessException e) {
                    Logger.error("ViewInjector " + field.getName() + ": " + e.getMessage());
                }
            }
        }
    }
}
