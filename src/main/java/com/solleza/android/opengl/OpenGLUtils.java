/*
 * Builds the shared unit box as direct float buffers for vertex and texture-coordinate arrays,
 * loads bitmap resources, and uploads a bitmap into a named texture.
 */
package com.solleza.android.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLUtils {

	// The box from -1 to 1 as two triangles, for glDrawArrays(GL_TRIANGLES, 0, 6).
	private static final float[] BOX_VERTICES = {
		-1, -1, 0,   1, -1, 0,   1, 1, 0,
		-1, -1, 0,   1,  1, 0,  -1, 1, 0 };

	// t runs against y, so a box drawn with a negative y scale on the y-down screen shows the
	// image's first row at its top: upright.
	private static final float[] BOX_TEXTURE = {
		0, 1,   1, 1,   1, 0,
		0, 1,   1, 0,   0, 0 };

	/**
	 * Each call allocates a new buffer of three floats per vertex, 18 in all.
	 */
	public static FloatBuffer getBoxTriangleVertexBuffer() {
		return toBuffer(BOX_VERTICES);
	}

	/**
	 * Two floats per vertex, in the same vertex order as BOX_VERTICES.
	 */
	public static FloatBuffer getBoxTriangleTextureBuffer() {
		return toBuffer(BOX_TEXTURE);
	}

	/**
	 * GL reads client arrays from native memory, so the buffer is direct and in native byte order;
	 * 4 is bytes per float, and position 0 rewinds after put so reads start at the first value.
	 */
	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/**
	 * BitmapFactory returns null when the resource can't be decoded.
	 */
	public static Bitmap loadBitmap(Context context, int resourceID) {
		return BitmapFactory.decodeResource(context.getResources(), resourceID);
	}

	/**
	 * Binding comes first so the filter and the image go to that name; the linear min filter
	 * matters because the default one expects mipmaps, which are never made here, and would leave
	 * the texture incomplete.
	 */
	public static void bindTextureImage(GL10 gl, int textureName, Bitmap bitmap) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}
}
