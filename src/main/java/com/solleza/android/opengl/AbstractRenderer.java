/*
 * Adds three touch callbacks to a GL renderer; GameGLSurfaceView calls one for each down, move or
 * up event and ignores the boolean each returns.
 */
package com.solleza.android.opengl;

import android.opengl.GLSurfaceView;

/**
 * A renderer that GameGLSurfaceView also hands its touches to, in the 320x480 screen's
 * coordinates.
 */
public interface AbstractRenderer extends GLSurfaceView.Renderer {

	public boolean onTouchDown(float x, float y);

	public boolean onTouchMove(float x, float y);

	public boolean onTouchUp(float x, float y);
}
