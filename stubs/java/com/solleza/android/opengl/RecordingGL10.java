/*
 * Draws nothing, unlike a real GL10; each int-returning call gives 0.
 */
package com.solleza.android.opengl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL10 that the render thread hands the renderer: it draws nothing and records
 * each call as its name and arguments, such as "glViewport[0, 0, 320, 480]".
 */
public class RecordingGL10 {

	public final List<String> calls = new ArrayList<>();

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				calls.add(method.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
				return method.getReturnType() == int.class ? 0 : null;
			});
}
