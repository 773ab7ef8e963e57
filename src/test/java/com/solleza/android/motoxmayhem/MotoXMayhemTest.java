/*
 * Starts the real activity under Robolectric, then works the GL callbacks by hand with a recording
 * GL10 and checks the recorded call strings. The engine's render and file calls are also made
 * directly on NativeInterfaceImpl, and each test compares the calls they record.
 */
package com.solleza.android.motoxmayhem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.List;

import com.solleza.android.motoxmayhemnative.NativeInterfaceImpl;
import com.solleza.android.opengl.GameGLSurfaceView;
import com.solleza.android.opengl.RecordingGL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each job of the game as the program joins it: the activity, its GL view and renderer,
 * NativeInterfaceImpl and the engine stand-in, with the GL10 stand-in as the render thread's GL.
 */
@RunWith(RobolectricTestRunner.class)
public class MotoXMayhemTest {

	/**
	 * 3553 is GL_TEXTURE_2D; binding name 1001 marks where text drawing starts.
	 */
	static final String FONT = "glBindTexture[3553, 1001]";
	/**
	 * 4 is GL_TRIANGLES: one six-vertex box per drawn quad.
	 */
	static final String QUAD = "glDrawArrays[4, 0, 6]";

	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	ActivityController<MotoXMayhem> controller;
	GameGLSurfaceView view;
	MotoXMayhemRenderer renderer;
	NativeInterfaceImpl engine;
	RecordingGL10 gl = new RecordingGL10();

	@Before
	public void startAndCreateTheSurface() {
		// The sensor has to exist before setup, when the activity looks for an accelerometer to
		// listen to.
		shadowOf(sensorManager()).addSensor(accelerometer);
		controller = Robolectric.buildActivity(MotoXMayhem.class).setup();
		// The content view's first child is the GameGLSurfaceView.
		view = (GameGLSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		// mRenderer is protected in another package, so reflection reads it.
		renderer = ReflectionHelpers.getField(view, "mRenderer");
		engine = (NativeInterfaceImpl) renderer.m_NativeInterface;
		// The surface callbacks are called by hand with the recording GL, in the render thread's
		// order: created, then changed.
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 320, 480);
	}

	static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Draws a frame and returns its GL calls. */
	List<String> frame() {
		// Clearing first leaves only this frame's calls; the list returned is the live one, so the
		// next frame() empties it too.
		gl.calls.clear();
		renderer.onDrawFrame(gl.gl);
		return gl.calls;
	}

	/** The colour, position and rotation that a frame's calls give the bike, texture 2. */
	static List<String> bike(List<String> calls) {
		// Takes the four calls after texture 2 is bound: colour, identity, translate, rotate. If
		// it is never bound, indexOf gives -1 and this returns the first four calls.
		int bind = calls.indexOf("glBindTexture[3553, 2]");
		return calls.subList(bind + 1, bind + 5);
	}

	/** The quads drawn after the font is bound: one per character of text. */
	static int characters(List<String> calls) {
		// Counting from the last font bind leaves out earlier quads such as the bike's; with no
		// font bind, lastIndexOf gives -1 and subList throws.
		return Collections.frequency(calls.subList(calls.lastIndexOf(FONT), calls.size()), QUAD);
	}

	/** How many of the recorded calls have that name. */
	int count(String callName) {
		// The '[' keeps a name from matching a longer one that starts with it.
		return (int) gl.calls.stream().filter(call -> call.startsWith(callName + "[")).count();
	}

	@Test
	public void startsFullScreenAndDrawsAFrameThroughTheEngine() {
		MotoXMayhem activity = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// A pause and resume must still leave the game able to draw.
		controller.pause().resume();

		// The ground, the background at the centre, the bike, and "60", the data file's bytes.
		List<String> calls = frame();
		assertTrue(calls.contains("glTranslatef[160.0, 240.0, 1.0]"));
		assertEquals(5, Collections.frequency(calls, QUAD));
	}

	@Test
	public void surfaceCreatedRunsTheEngineOnceAndBindsTheFont() {
		assertTrue(gl.calls.contains("glEnable[3042]")); // blending
		assertTrue(gl.calls.contains(FONT));
		// First creation uploads two compressed textures; a second onSurfaceCreated rebinds the
		// font but uploads nothing, so engine start-up runs once.
		assertEquals(2, count("glCompressedTexImage2D"));

		gl.calls.clear();
		renderer.onSurfaceCreated(gl.gl, null);
		assertTrue(gl.calls.contains(FONT));
		assertEquals(0, count("glCompressedTexImage2D"));
	}

	@Test
	public void surfaceChangedSetsTheViewportAndTheTopLeft320x480Screen() {
		gl.calls.clear();
		// The viewport follows the surface's pixels while the projection stays 320 by 480, with
		// bottom 480 and top 0 so y grows downward.
		renderer.onSurfaceChanged(gl.gl, 640, 960);
		assertTrue(gl.calls.contains("glViewport[0, 0, 640, 960]"));
		assertTrue(gl.calls.contains("glOrthof[0.0, 320.0, 480.0, 0.0, -1.0, 1.0]"));
	}

	@Test
	public void frameClearsThenTheEngineDraws() {
		List<String> calls = frame();
		// 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT (0x4000 | 0x100), and it must come
		// before anything is drawn.
		assertEquals("glClear[16640]", calls.get(0));
		// With no touch yet, the bike sits at the origin, unrotated, at half alpha.
		assertEquals(List.of("glColor4f[1.0, 1.0, 1.0, 0.5]", "glLoadIdentity[]",
				"glTranslatef[0.0, 0.0, 1.0]", "glRotatef[0.0, 0.0, 0.0, 1.0]"), bike(calls));
	}

	@Test
	public void touchesReachTheNextFrameOnThe320x480Screen() {
		float w = view.getWidth(), h = view.getHeight();
		// Half the width and a quarter of the height scale to (160, 120); while the finger is down
		// the bike has full alpha.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, h / 4, 0));
		assertEquals(List.of("glColor4f[1.0, 1.0, 1.0, 1.0]", "glLoadIdentity[]",
				"glTranslatef[160.0, 120.0, 1.0]", "glRotatef[0.0, 0.0, 0.0, 1.0]"), bike(frame()));

		// The move takes the bike to (80, 240), and after the up it keeps that place at half alpha
		// again.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w / 4, h / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w / 4, h / 2, 0));
		assertEquals(List.of("glColor4f[1.0, 1.0, 1.0, 0.5]", "glLoadIdentity[]",
				"glTranslatef[80.0, 240.0, 1.0]", "glRotatef[0.0, 0.0, 0.0, 1.0]"), bike(frame()));
	}

	@Test
	public void tiltReachesTheNextFrame() {
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, -9.8f, 0 }).build());
		// The engine stand-in turns the bike by atan2(x, y): half a turn.
		assertEquals("glRotatef[180.0, 0.0, 0.0, 1.0]", bike(frame()).get(3));
	}

	@Test
	public void drawsATextureAtAPoint() {
		gl.calls.clear();
		// Texture 1 at (100, 50), π radians, scale 2, alpha 0.25: the rotation arrives as 180
		// degrees, and 64 fits texture 1's 64-pixel width times 2, halved for the -1..1 box.
		engine.IRenderTextureAtPoint(1, 100, 50, (float) Math.PI, 2, 0.25f);
		assertEquals(List.of("glBindTexture[3553, 1]", "glColor4f[1.0, 1.0, 1.0, 0.25]", "glLoadIdentity[]",
				"glTranslatef[100.0, 50.0, 1.0]", "glRotatef[180.0, 0.0, 0.0, 1.0]",
				"glScalef[64.0, -64.0, 1.0]", QUAD), gl.calls);
	}

	@Test
	public void drawsASolidRectangleFromItsTopLeftCorner() {
		gl.calls.clear();
		// Top-left (10, 20), 100 by 40, gives centre (60, 40) and half sizes (50, 20); texturing
		// is switched back on last, so the rectangle itself is drawn without it.
		engine.IRenderSolidRect(10, 20, 100, 40);
		assertTrue(gl.calls.contains("glTranslatef[60.0, 40.0, 1.0]"));
		assertTrue(gl.calls.contains("glScalef[50.0, 20.0, 1.0]"));
		assertEquals("glEnable[3553]", gl.calls.get(gl.calls.size() - 1));
	}

	@Test
	public void drawsTextOneQuadPerCharacter() {
		gl.calls.clear();
		engine.IRenderText("abc", 0, 10, 10, 0, 1);
		assertEquals(3, characters(gl.calls));
		assertTrue(gl.calls.contains("glTranslatef[58.0, 18.0, 1.0]"));
	}

	@Test
	public void backgroundClearingTurnsOffAndOn() {
		// 0 turns clearing off for the next frame.
		engine.ISetBackgroundClear(0);
		assertFalse(frame().contains("glClear[16640]"));
		// The engine stand-in turns clearing on again in each frame.
		assertTrue(frame().contains("glClear[16640]"));
	}

	@Test
	public void texturesTakeFreedSlotsAndMissingOnesAre0x0() {
		// Textures 1 and 2 come from start-up: 64 wide and 16 high.
		assertEquals(64, engine.IGetTextureWidth(1));
		assertEquals(16, engine.IGetTextureHeight(2));
		engine.IDestroyTexture(1);
		assertTrue(gl.calls.contains("glDeleteTextures[1, [1], 0]"));
		// The freed slot 1 is reused before any new one and now holds a 16-wide texture.
		assertEquals(1, engine.ILoadTexture("bike.dds"));
		assertEquals(16, engine.IGetTextureWidth(1));

		int missing = engine.ILoadTexture("no_such_texture.dds");
		// A file that can't be loaded still takes a slot, 3, and reports 0 by 0.
		assertEquals(3, missing);
		assertEquals(0, engine.IGetTextureWidth(missing));
		assertEquals(0, engine.IGetTextureHeight(missing));
	}

	@Test
	public void filesReadResourcesToTheEngine() {
		// A "res:" name reads a resource: 60 bytes, then -1 at its end.
		int file = engine.IFileOpen("res:info_1.dat", "rb");
		assertEquals(60, engine.IFileRead(100, file));
		assertEquals(-1, engine.IFileRead(100, file)); // the end of the file
		engine.IFileClose(file);
		// The engine has now had 120 bytes, and shows "120".
		assertEquals(3, characters(frame()));

		// A plain path gets the same handle back, as the closed slot is reused, but reads 0 bytes;
		// handle 50, never opened, also reads 0.
		assertEquals(file, engine.IFileOpen("/sdcard/info_1.dat", "rb"));
		assertEquals(0, engine.IFileRead(100, file));
		assertEquals(0, engine.IFileRead(100, 50));
	}

	@Test
	public void slotTablesRefuseBadIndexesAndAFullTable() {
		// Unlike IFileRead, these throw for an index that holds nothing.
		assertThrows(RuntimeException.class, () -> engine.IGetTextureWidth(50));
		assertThrows(RuntimeException.class, () -> engine.IDestroyTexture(50));
		assertThrows(RuntimeException.class, () -> engine.IFileClose(50));

		// With 1 and 2 taken, these fill slots 3 to 99; one more load finds no free slot.
		for (int slot = 3; slot < 100; slot++)
			engine.ILoadTexture("no_such_texture.dds");
		assertThrows(RuntimeException.class, () -> engine.ILoadTexture("no_such_texture.dds"));
	}
}
