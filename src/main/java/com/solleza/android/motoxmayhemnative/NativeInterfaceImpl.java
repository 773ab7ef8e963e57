/*
 * Binds the game's native library to the Java renderer. Each non-native method passes its
 * arguments unchanged to the renderer stored by SetRenderer and returns that renderer's result, so
 * SetRenderer must run before any of them. The native methods declared at the end are supplied by
 * the library loaded when the class is first initialized.
 */
package com.solleza.android.motoxmayhemnative;

import com.solleza.android.motoxmayhem.MotoXMayhemRenderer;

public class NativeInterfaceImpl implements NativeInterface {

	/**
	 * Starts null and is assigned only in SetRenderer, so a forwarding call made before then
	 * throws NullPointerException.
	 */
	MotoXMayhemRenderer m_Renderer;
	
    // Provides the native methods declared below
    static {
        // Runs once during class initialization, before any native method can be bound; if the
        // library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize.
        System.loadLibrary("box2dtest");
    }
    
    /**
     * Replaces any earlier renderer, so every later forwarding call goes to the new one.
     */
    public void SetRenderer(MotoXMayhemRenderer renderer) {
    	m_Renderer = renderer;
    }
    
    public void IRenderTextureAtPoint(
            int textureIndex,
            float posx,
            float posy,
            float rotation,
            float texture_scale,
            float alpha) {
    	
    	m_Renderer.IRenderTextureAtPoint(
                textureIndex,
                posx,
                posy,
                rotation,
                texture_scale,
                alpha);
    }
    
    public void IRenderText(String text, int textureIndex, int posx, int posy, float rotation, float texture_scale) {
    	
    	m_Renderer.IRenderText(
                text, textureIndex, posx, posy, rotation, texture_scale);
    }
    
    public void IRenderSolidRect(float x, float y, float w, float h) {
    	m_Renderer.IRenderSolidRect (x, y, w, h);
    } // Draw a solid rect
    
    public void ISetBackgroundClear(int clear) {
    	m_Renderer.ISetBackgroundClear(clear);
    }
    
    public void ITestReply(float x, float y) {
    	m_Renderer.ITestReply(x, y);
    }
    
    public int ILoadTexture(String filename) {
    	return m_Renderer.ILoadTexture(filename);
    }
    
    public void IDestroyTexture(int textureID) {
    	m_Renderer.IDestroyTexture(textureID);
    }
    
    public int IGetTextureWidth(int index) {
    	return m_Renderer.IGetTextureWidth(index);
    }
    
    public int IGetTextureHeight(int index) {
    	return m_Renderer.IGetTextureHeight(index);
    }
    
    public int IFileOpen(String filename, String mode) {
    	return m_Renderer.IFileOpen(filename, mode);
    }
    
    public void IFileClose(int fileIndex) {
    	m_Renderer.IFileClose(fileIndex);
    }
    
    public int IFileRead(int count, int fileIndex) {
    	return m_Renderer.IFileRead(count, fileIndex);
    }
    
    public native void IFileReadResult(byte[] data, int length);

    public native void ISetInput(long id, float x, float y, float z, boolean dragging, float dx, float dy);
	
    public native void ISystemUpdate();
    
    public native void ISystemCreate();
    
    public native void ISystemDestroy();
}
