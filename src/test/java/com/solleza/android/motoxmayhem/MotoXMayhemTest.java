package com.solleza.android.motoxmayhem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.List;

import com.solleza.android.opengl.GameGLSurfaceView;
import com.solleza.android.opengl.RecordingGL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MotoXMayhemTest {

	ActivityController<MotoXMayhem> controller;
	GameGLSurfaceView view;
	MotoXMayhemRenderer renderer;
	RecordingGL10 gl = new RecordingGL10();

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MotoXMayhem.class).setup();
		view = (GameGLSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		renderer = ReflectionHelpers.getField(view, "mRenderer");
	}

	@Test
	public void startsFullScreenAndDrawsAFrameThroughTheEngine() {
		MotoXMayhem activity = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertSame(renderer, ReflectionHelpers.getField(view, "mRenderer"));
		controller.pause().resume();

		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 320, 480);
		gl.calls.clear();
		renderer.onDrawFrame(gl.gl);
		// The engine stand-in draws the ground, the background at the centre, the bike, and "60",
		// the bytes of its data file.
		assertTrue(gl.calls.contains("glTranslatef[160.0, 240.0, 1.0]"));
		assertEquals(5, count("glDrawArrays[4, 0, 6]", gl.calls));
	}

	static int count(String call, List<String> calls) {
		return Collections.frequency(calls, call);
	}
}
