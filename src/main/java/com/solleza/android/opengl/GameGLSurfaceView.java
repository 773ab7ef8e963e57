/*
 * Hosts a GL renderer and forwards each touch to it after scaling the event from the view's pixels
 * to the 320x480 screen.
 */
package com.solleza.android.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GameGLSurfaceView extends GLSurfaceView {

	protected AbstractRenderer mRenderer;

	public GameGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Must be called before any touch arrives, since onTouchEvent calls through mRenderer without
	 * a null check; GLSurfaceView then runs the same object on its render thread.
	 */
	public void setAbstractRender(AbstractRenderer render) {
		mRenderer = render;
		setRenderer(render);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The engine only knows the 320x480 screen, whatever the size of the surface.
		float x = event.getX() * 320.0f / getWidth();
		// On a 640x960 view, a touch at (320, 240) becomes (160, 120).
		float y = event.getY() * 480.0f / getHeight();
		// Other actions, such as cancel or a second pointer going down, reach the renderer not at
		// all.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mRenderer.onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mRenderer.onTouchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			mRenderer.onTouchUp(x, y);
			break;
		}
		// Taking the down event is what brings the move and up events that follow it.
		return true;
	}
}
