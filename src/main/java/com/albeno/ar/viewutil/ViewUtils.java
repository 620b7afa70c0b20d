/*
 * Fills fields marked with ViewInject with views and binds methods marked with OnClick as click
 * listeners, using reflection. Both public inject methods wrap their id lookup in a ViewFinder and
 * pass it to one private walker. The walker starts at the handler's own class and climbs its
 * superclasses until it reaches null or a class whose name starts with android. or java. Within
 * each class, fields are filled before methods are bound. Each id is looked up once, during the
 * call, so the views must already exist.
 */
package com.albeno.ar.viewutil;

import android.app.Activity;
import android.view.View;

import com.albeno.ar.viewutil.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills @ViewInject fields and binds @OnClick methods by reflection. The handler's class and its
 * superclasses are walked, up to the first framework (android.* / java.*) class.
 */
public class ViewUtils {

    /**
     * Lets the one walker resolve ids either in an activity's content or under a root view.
     */
    private interface ViewFinder {
        View findViewById(int id);
    }

    /**
     * Looks the views up in the activity's content; call after setContentView.
     */
    public static void inject(final Activity activity) {
        inject(activity, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return activity.findViewById(id);
            }
        });
    }

    /**
     * Looks the views up under root, for example a fragment's view.
     */
    public static void inject(Object handler, final View root) {
        inject(handler, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return root.findViewById(id);
            }
        });
    }

    private static void inject(final Object handler, ViewFinder finder) {
        // getDeclaredFields and getDeclaredMethods return only one class's own members, so the
        // walk climbs the hierarchy to reach members declared in base classes.
        for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                // An id with no view yields null, and null is still assigned, so the field is
                // cleared rather than left as it was.
                View view = finder.findViewById(viewInject.value());
                field.setAccessible(true);
                try {
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                // Made accessible once, before any listener exists, so that later clicks can
                // invoke private methods.
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = finder.findViewById(id);
                    // Unlike fields, ids with no view are skipped, because there is nothing to
                    // attach a listener to.
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The clicked view is the only argument, so a method with any
                                // other parameter list fails only when the view is clicked.
                                method.invoke(handler, v);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            } catch (InvocationTargetException e) {
                                throw new RuntimeException(e.getCause());
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
