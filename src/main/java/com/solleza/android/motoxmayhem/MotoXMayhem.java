/*
 * Activity that shows the game full screen in portrait, hosting a GameGLSurfaceView whose renderer
 * links to native game code through a NativeInterfaceImpl. onCreate builds the view, the native
 * interface and the renderer, then hands the renderer to the view; onPause and onResume pass the
 * lifecycle on to the view.
 */
package com.solleza.android.motoxmayhem;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solleza.android.motoxmayhemnative.NativeInterface;
import com.solleza.android.motoxmayhemnative.NativeInterfaceImpl;
import com.solleza.android.opengl.GameGLSurfaceView;

public class MotoXMayhem extends Activity {
    
	 private GameGLSurfaceView mGLView;
	 private NativeInterface m_NativeInterface;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, which is why the title bar is
        // dropped here, ahead of the view being set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.setTitle("Moto X Mayhem");
        
        mGLView = new GameGLSurfaceView(this);
        m_NativeInterface = new NativeInterfaceImpl();
        this.setContentView(mGLView);
        MotoXMayhemRenderer render = new MotoXMayhemRenderer(this, m_NativeInterface);
        mGLView.setAbstractRender(render);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    mGLView.onResume();
	}
	
}
