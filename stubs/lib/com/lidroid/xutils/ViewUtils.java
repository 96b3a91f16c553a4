// Stand-in for xUtils 2's ViewUtils: fills the @ViewInject fields declared in the handler's class.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Object handler, Activity activity) {
		inject(handler, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View view) {
		// Fills only @ViewInject fields, while xUtils 2 also binds event annotations such as
		// @OnClick.
		for (Field f : handler.getClass().getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			if (vi == null) continue;
			f.setAccessible(true);
			try {
				f.set(handler, view.findViewById(vi.value()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
