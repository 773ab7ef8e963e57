/*
 * Declares the bridge to the native game code: file bytes, input events, renderer binding, and
 * native create, update and destroy calls.
 */
package com.solleza.android.motoxmayhemnative;

import com.solleza.android.motoxmayhem.MotoXMayhemRenderer;

public interface NativeInterface {
	
    public void IFileReadResult(byte[] data, int length);
    
    public void SetRenderer(MotoXMayhemRenderer renderer);
    
    public void ISetInput(long id, float x, float y, float z, boolean dragging, float dx, float dy);
    
    public void ISystemUpdate();
    
    public void ISystemCreate();
    
    public void ISystemDestroy();
    
    
}
