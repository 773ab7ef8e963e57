/*
 * Lays out a string as one textured quad per character, walking the text left to right and
 * redrawing the same box with fresh texture and modelview matrices each time.
 */
package com.solleza.android.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws text with a font image that holds the characters in a 16x16 grid of cells by code:
 * code c sits in column c % 16 and row c / 16. Each character is one quad, charSize * scale
 * screen units on a side; the first has its top-left corner at (x, y) on the 320x480 screen and
 * each next one starts spacing units further right. The quads are the renderer's box buffers; a
 * texture matrix picks each character's cell and is reset to identity afterwards. The caller
 * binds the font image, whose GL name the constructor is given, before drawString.
 */
public class ImageStringDrawer {

	protected int mCharSize;

	public ImageStringDrawer(int fontTextureName, int charSize) {
		mCharSize = charSize;
	}

	public void drawString(GL10 gl, String text, int x, int y, int spacing, float scale) {
		// The box spans -1 to 1, so half is the quad's half side: charSize 16 at scale 1 gives 8,
		// putting the first quad's centre at (x + 8, y + 8).
		float half = mCharSize * scale / 2.0f;
		// Empty text draws nothing, but the matrix reset below still runs.
		for (int i = 0; i < text.length(); i++) {
			// Only the low eight bits choose a cell, so any char lands in the 256-cell grid; 'A'
			// (65) is column 1, row 4.
			int code = text.charAt(i) % 256;
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			// Translating by the cell's corner and then scaling by 1/16 maps the box's 0..1
			// texture coordinates onto that one cell.
			gl.glTranslatef((code % 16) / 16.0f, (code / 16) / 16.0f, 0.0f);
			gl.glScalef(1 / 16.0f, 1 / 16.0f, 1.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glTranslatef(x + i * spacing + half, y + half, 1.0f);
			// A negative y scale, as for any texture on the y-down screen, keeps the cell upright.
			gl.glScalef(half, -half, 1.0f);
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
		}
		// Leaves the texture matrix at identity so later draws sample whole textures, and leaves
		// modelview as the current mode.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
}
