/*
 * Serves as the Java side of the native game: each frame it feeds time, accelerometer and touch
 * state into the NativeInterface and calls its update, and it offers I-prefixed methods that draw,
 * load compressed textures and read resource files. The constructor registers with the interface
 * and the accelerometer; sensor and touch callbacks only store values that onDrawFrame reads.
 * Loaded textures and open files live in two fixed slot tables whose indexes are handed back to
 * the caller. The gl field is refreshed in each surface callback, and the drawing and loading
 * calls use it.
 */
package com.solleza.android.motoxmayhem;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLU;

import com.solleza.android.math.MathUtils;
import com.solleza.android.motoxmayhemnative.NativeInterface;
import com.solleza.android.opengl.AbstractRenderer;
import com.solleza.android.opengl.ImageStringDrawer;
import com.solleza.android.opengl.OpenGLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MotoXMayhemRenderer implements AbstractRenderer, SensorEventListener  {

	protected GL10		  gl;				// GL Instance
	protected boolean mNativeSystemCreated = false;
	protected NativeInterface m_NativeInterface;

	protected float		stepTime = 1/15.0f;
	protected long		lastStep;
	protected int		fps;
	protected int   		target = 16;
	protected float 		frameAverage = target;
	protected long		lastFrame = System.currentTimeMillis();
	
	protected int            imageFontImageId;
	protected  ImageStringDrawer  stringDrawer;        			   // This is used to draw string with the basic font image
	
	protected Context mContext;
	// SensorManager
	protected SensorManager mSensorManager;
  /**
   * Latest accelerometer x, y, z, written by onSensorChanged and read by onDrawFrame each frame.
   */
  protected float[] mAccelValues;
  protected boolean mTouchDown = false;
  protected float mTouchX = 0;
  protected float mTouchY = 0;
  /**
   * Set through ISetBackgroundClear; when false, onDrawFrame skips glClear.
   */
  protected boolean mClearBackground = true;
	 
	/**
     * Constructor to set the handed over context
     * @param context
     */
    public MotoXMayhemRenderer(Context context, NativeInterface nativeInterface) {
    	m_NativeInterface = nativeInterface;
    	// Registers this renderer with the native interface first, so the interface holds a
    	// reference to it before sensors start reporting.
    	nativeInterface.SetRenderer(this);
    	
    	mContext = context;
    	
  		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); 
  		mAccelValues = new float[3];
  		
  		RegisterAccelerometer();
  		
  	  mAccelValues[0] = 0.0f;
  	  mAccelValues[1] = 0.0f;
  	  mAccelValues[2] = 0.0f;
    }

	 void RegisterAccelerometer() {
    // Only the first accelerometer in the list is used; with none, no listener is registered and
    // mAccelValues stays at zero.
    List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER); 
    if (!sensors.isEmpty()) { 
       mSensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_GAME); 
    } 
   }
  
   void UnregisterSensors() {
  	mSensorManager.unregisterListener(this);
   }

   public void CON(String text) {
   }
   
   @Override
   public void onSensorChanged(SensorEvent event) { 
  	 if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { 
  			 mAccelValues[0] = event.values[0];
  			 mAccelValues[1] = event.values[1];
  			 mAccelValues[2] = event.values[2];
  		 } 
   }
    
   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	public void ITestReply(float x, float y) {
		
	}
	
	public void ISetBackgroundClear(int clear) {
		// Any nonzero value turns clearing on; only 0 turns it off.
		if (clear==0)
			mClearBackground = false;
		else
			mClearBackground = true;
	}

	class TextureInfo {
		public int m_ID; // OpenGL's ID
		public int m_ResourceID; // resource ID used for loading texture. 0 if resource is not used.			
		public int m_Width;
		public int m_Height;
		public boolean m_Loaded;
		
		public TextureInfo(int id, int resourceID, int width, int height, boolean loaded) {
			m_ID         = id;
			m_ResourceID = resourceID;			
			m_Width      = width;
			m_Height     = height;
			m_Loaded     = loaded;
		}	
	}
	
	/**
	 * Fixed table of 100 slots handing out indexes 1 to 99; slot 0 is never filled. m_NextFree is
	 * kept as the lowest empty slot, or 100 when all are taken, at which point Add throws.
	 */
	class TextureInfoManager
	{
		int c_MaxNum = 100;
		TextureInfo[] m_Info = new TextureInfo[c_MaxNum];
		/**
		 * Counts stored entries plus one for the unused slot 0.
		 */
		int m_Num = 1; // consider first element invalid
		int m_NextFree = 1;
		int m_Last = 0;
		
		public TextureInfoManager() {
		}
		
		public int Add(TextureInfo info) {
			if (m_NextFree >= c_MaxNum)
				throw new RuntimeException("TextureInfoManager: no free space in TextureInfo array");
			
			int ret = m_NextFree;
			m_Last  = m_NextFree;
			m_Info[m_NextFree] = info;
			m_Num++;
			// Advances to the next empty slot. Example: slots 1 to 3 filled, Remove(2) sets
			// m_NextFree to 2; the next Add fills 2, skips the filled 3 and stops at 4.
			do {
				m_NextFree++;
			} while (m_NextFree < c_MaxNum && m_Info[m_NextFree] != null);
			return ret;
		}
		
		public TextureInfo Remove(int index) {
			if (m_Info[index] == null)
				throw new RuntimeException("TextureInfoManager: bad index");
			
			// Lowering m_NextFree makes the lowest freed slot the first to be reused.
			if (index < m_NextFree)
				m_NextFree = index;
			
			TextureInfo ret = m_Info[index];
			m_Info[index] = null;
			m_Num--;
			return ret;
		}
		
		public TextureInfo Get(int index) {
			// Get and Remove throw on an empty slot; an index outside 0 to 99 throws
			// ArrayIndexOutOfBoundsException instead.
			if (m_Info[index] ==  null)
				throw new RuntimeException("TextureInfoManager: bad index");
			
			return m_Info[index];
		}
		
		public int GetNextFree() {
			return m_NextFree;
		}
	}
	
	TextureInfoManager m_TextureInfoManager = new TextureInfoManager();
	
	int ddsHeaderSize = 128;
	byte[] ddsHeader = new byte[ddsHeaderSize];
	/**
	 * Shared buffer for one compressed image, reused by every load; an image must fit in its
	 * 262144 bytes.
	 */
	byte[] ddsImageData = new byte[256 * 1024];
	/**
	 * OpenGL enum values for AMD ATC compressed formats; only the explicit-alpha one is passed to
	 * glCompressedTexImage2D.
	 */
	int ATC_RGB_AMD = 0x8C92; 
	int	ATC_RGBA_EXPLICIT_ALPHA_AMD = 0x8C93;
	int ATC_RGBA_INTERPOLATED_ALPHA_AMD = 0X87EE;
	
	/**
	 * Reused one-element array for glDeleteTextures, so no array is allocated per delete.
	 */
	int[] texturesToDelete = new int[1];
	
	public void IRenderTextureAtPoint(int textureIndex, float posx, float posy, float rotation, float texture_scale, float alpha) {
		TextureInfo info = m_TextureInfoManager.Get(textureIndex);
		
		// Get throws if the index is not a live texture. Drawing uses the vertex and
		// texture-coordinate arrays bound in onSurfaceCreated, and 6 vertices make two triangles.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, info.m_ID);
		gl.glColor4f(1, 1, 1, alpha);
		gl.glLoadIdentity();
		gl.glTranslatef(posx, posy, 1.0f);
		// rotation arrives in radians; glRotatef takes degrees.
		gl.glRotatef(MathUtils.radToDeg(rotation), 0.0f, 0.0f, 1.0f);
		// Scales by half the width and height, with Y negated to flip the image vertically.
		// Example: a 64x32 texture at scale 1 gives 32 and -16.
		gl.glScalef(info.m_Width*texture_scale*0.5f, -info.m_Height*texture_scale*0.5f, 1.0f);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
	}
	
	public void IRenderSolidRect(float x, float y, float w, float h) {
		// Texturing is switched off so the flat colour shows, and switched back on at the end
		// because the textured draw calls expect it enabled.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glColor4f(0.643137f, 0.513725f, 0.345098f, 1.0f);
		gl.glRotatef(0, 0.0f, 0.0f, 1.0f);
		gl.glLoadIdentity();
		// Translates to the rect's centre: x is its left edge and y its top, measured downward.
		gl.glTranslatef((x+w/2.0f), y+h/2.0f, 1.0f);
		gl.glScalef(w/2.0f, h/2.0f, 1.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	public void IRenderText(String text, int textureIndex, int posx, int posy, float rotation, float texture_scale) {
		gl.glLoadIdentity();
		gl.glColor4f(1, 1, 1, 1); // it's the best to preserve the original text image

		// Draws with the font texture loaded in onSurfaceCreated through the ImageStringDrawer
		// built there.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, imageFontImageId);
		stringDrawer.drawString(gl, text, posx, posy, 20, 0.5f);
		
	}
	
	// This function will be called every step
	@Override
	public void onDrawFrame(GL10 _gl) {
		// Keeps gl current so later I-prefixed calls use this frame's GL instance.
		gl = _gl;
		
		mTime = System.currentTimeMillis();
		
		if (mClearBackground)
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
    // Input is pushed before ISystemUpdate so the update sees this frame's time, tilt and touch.
    m_NativeInterface.ISetInput(
    	mTime,
    	mAccelValues[0], 
    	mAccelValues[1], 
    	mAccelValues[2],
    	mTouchDown,
    	mTouchX,
    	mTouchY
    );
    m_NativeInterface.ISystemUpdate();
	}
	
	// This function will be called when the rendering surface is created.
	@Override
	public void onSurfaceCreated(GL10 _gl, EGLConfig config) {
		gl = _gl;
		
		// The native system is created once per renderer even when the surface is recreated, while
		// the GL state below is set up on every call; setThreadPriority applies to the thread
		// running this callback.
		if (!mNativeSystemCreated) {
			mNativeSystemCreated = true;
			m_NativeInterface.ISystemCreate();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		}
		
  	  gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

      gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
      // With GL_GREATER 0, fully transparent texels are discarded once the alpha test is enabled
      // below.
      gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);

      gl.glEnable(GL10.GL_ALPHA_TEST);

      gl.glDisable(GL10.GL_LIGHTING);
      gl.glDisable(GL10.GL_DEPTH_TEST);

      gl.glShadeModel(GL10.GL_FLAT);
      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glClearColor(0.0f, 0.0f, 0.0f, 1);            // make background black
      
	  // Enable vertex buffer
	  gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

      // These shared arrays stay bound for all later glDrawArrays calls, each of which draws 6
      // vertices from them.
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0,
                OpenGLUtils.getBoxTriangleVertexBuffer());

      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
                OpenGLUtils.getBoxTriangleTextureBuffer());

        // The font texture uses the fixed GL name 1001, apart from manager slots 1 to 99, which
        // ILoadTextureCompressed uses as GL names.
        imageFontImageId = 1001;
        OpenGLUtils.bindTextureImage(gl, imageFontImageId,
                OpenGLUtils.loadBitmap(mContext, GetResourceID("font_simple")));

        stringDrawer = new ImageStringDrawer(imageFontImageId, 32);

	}
	
	@Override
	public void onSurfaceChanged(GL10 _gl, int width, int height) {
		gl = _gl;
		
    gl.glViewport(0, 0, width, height);

    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    
  	// Fixed 320x480 coordinate space with y = 0 at the top whatever the viewport size, so y grows
  	// downward.
  	GLU.gluOrtho2D(gl, 0, 320.0f, 480.0f, 0); 
    
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
	}

	
	public int GetResourceID(String filename) {
		Resources res = mContext.getResources();
		// getIdentifier returns 0 when no drawable of that name exists, and callers treat 0 as not
		// found.
		return res.getIdentifier(filename, "drawable", "com.solleza.android.motoxmayhem");
	}
	
	protected long mTime;

	/**
	 * Joins two bytes as an unsigned little-endian 16-bit value; Java bytes are signed, so
	 * negatives get 256 added. Example: lo -128 and hi 1 become 128 and 256, giving 384.
	 */
	public int TwoByteToInt(byte lo, byte hi) {
		int loint = lo;
		int hiint = hi;		
		
		if (loint < 0)
			loint += 256;
		
		if (hiint < 0)
			hiint += 256;
		
		return (hiint << 8) | loint;
	}
	
	// return texture id.
	public int ILoadTextureCompressed(String filename) {
		// remove extension in filename
		int dotPos = filename.lastIndexOf(".");
		// filename must contain a dot; with none, lastIndexOf gives -1 and substring throws.
		String strFilename = filename.substring(0, dotPos);
		
				// The index is read before Add, which stores the entry in this same slot, and it
				// also serves as the GL texture name.
				int id = m_TextureInfoManager.GetNextFree();
				
				int resourceID = GetResourceID(strFilename);
				
				InputStream inputStream = null;
				if (resourceID != 0) {
					try {
						inputStream = mContext.getResources().openRawResource(resourceID);
					}
					catch (Resources.NotFoundException e) {						
						CON("IFileOpen() error: resource file not found");						
					}
				}
				else {
					CON("IFileOpen() error: currently not supporting non resource files");
				}

				if (inputStream == null) {
					// file open error
					TextureInfo info = new TextureInfo(id, resourceID, 0, 0, true);
					m_TextureInfoManager.Add(info);
				}
				else {
					try {
						inputStream.read(ddsHeader, 0, ddsHeaderSize);						
					}
					catch (IOException e) {
					}

					// Takes the low two bytes of the DDS height and width fields at offsets 12 and
					// 16 of the 128-byte header, so only sizes up to 65535 are represented.
					int height = TwoByteToInt(ddsHeader[12], ddsHeader[13]);
					int width  = TwoByteToInt(ddsHeader[16], ddsHeader[17]);
					
					int image_size;   // count in bytes
					
						// One byte per texel: a 256x256 image gives 65536 bytes, and width times
						// height must not exceed the 262144-byte buffer.
						image_size = (width * height*8) / 8;
					
					if (inputStream != null) {
						try {							
							int ret = inputStream.read(ddsImageData, 0, image_size);
							
							if (image_size != ret)
								CON("ILoadTextureCompressed() error: read size wrong");
						}
						catch(IOException e) {
						}
					}
					
					ByteBuffer image_data_buff = ByteBuffer.wrap(ddsImageData);
					
					TextureInfo info = new TextureInfo(id, resourceID, width, height, true);
					m_TextureInfoManager.Add(info);
					
					gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
					// The texture name passed to glBindTexture is the manager slot from
					// GetNextFree, so GL names and manager indexes match; Add above took that
					// same slot.
					gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, ATC_RGBA_EXPLICIT_ALPHA_AMD, width, height, 0, image_size, image_data_buff);
					
					// close
					try {
						inputStream.close();
					}
					catch (IOException e) {
						CON("ILoadTextureCompressed() error: stream close i/o exception");						
					}
				}
				
				return id;
	}
	
	public int ILoadTexture(String filename) {
		return ILoadTextureCompressed(filename);
	}
	
	public void IDestroyTexture(int index) {
		// Remove throws on an empty slot before any GL call; the freed slot becomes reusable by
		// the next load.
		TextureInfo info = m_TextureInfoManager.Remove(index);
		{
			texturesToDelete[0]=info.m_ID;
		  gl.glDeleteTextures(1, texturesToDelete, 0);
		}
	}
	
	public int IGetTextureWidth(int index) {		
		return m_TextureInfoManager.Get(index).m_Width;		
	}
	
	public int IGetTextureHeight(int index) {
		
		return m_TextureInfoManager.Get(index).m_Height;
		
	}
	
	class FileInfo {
		public String m_Filename;
		public String m_Mode;
		public int m_ResourceID;
		public InputStream m_InputStream;
		
		public FileInfo(String filename, String mode, int resourceID, InputStream inputStream) {
			m_Filename = filename;
			m_Mode = mode;
			m_ResourceID = resourceID;
			m_InputStream = inputStream;		
		}
	}
	
	/**
	 * Same slot scheme as TextureInfoManager, used for open files, that also reports failures
	 * through CON before throwing.
	 */
	class FileInfoManager
	{
		int c_MaxNum = 100;
		FileInfo[] m_Info = new FileInfo[c_MaxNum];
		int m_Num = 1; // consider first element invalid
		int m_NextFree = 1;
		int m_Last = 0;
		
		public FileInfoManager() {
		}
		
		public int Add(FileInfo info) {
			if (m_NextFree >= c_MaxNum) {
				CON("Exception: FileInfoManager: no free space in FileInfo array");
				throw new RuntimeException("FileInfoManager: no free space in FileInfo array");
			}
			
			int ret = m_NextFree;
			m_Last  = m_NextFree;
			m_Info[m_NextFree] = info;
			m_Num++;
			do {
				m_NextFree++;
			} while (m_NextFree < c_MaxNum && m_Info[m_NextFree] != null);
			return ret;
		}
		
		public FileInfo Remove(int index) {
			if (m_Info[index] == null) {
				CON("exception: FileInfoManager: no free space in FileInfo array");
				throw new RuntimeException("FileInfoManager: bad index");
			}
			
			if (index < m_NextFree)
				m_NextFree = index;
			
			FileInfo ret  = m_Info[index];
			m_Info[index] = null;
			m_Num--;
			return ret;
		}
		
		public FileInfo Get(int index) {
			if (m_Info[index] ==  null) {
				CON("Exception: FileInfoManager: bad index");
				throw new RuntimeException("FileInfoManager: bad index");
			}
			return m_Info[index];
		}
		
		public int GetNextFree() {
			return m_NextFree;
		}
	}
	
	FileInfoManager m_FileInfoManager = new FileInfoManager();
	
	public int IFileOpen(String filename, String mode) {
		CON("IFileOpen() filename=" + filename + " mode=" + mode);
		
		// only load assets located in res: file://<active location>:filename		
		int colonPos = filename.indexOf(":");
		int resourceID = 0;
		if (colonPos != -1) {			
			String strActiveLocation = filename.substring(0, colonPos);
			if (strActiveLocation.equals("res")) {  // resource file (i.e. your.apk/res/drawable)
				// remove extension in filename
				int dotPos = filename.lastIndexOf(".");
				String strFilename = filename.substring(colonPos+1, dotPos);
				
				resourceID = GetResourceID(strFilename);
			}
		}
		
		InputStream inputStream = null;
		if (resourceID != 0) {
			try {
				inputStream = mContext.getResources().openRawResource(resourceID);
			}
			catch (Resources.NotFoundException e) {
				CON("IFileOpen() error: resource file not found");
				// Resetting gives a failed entry resourceID 0, the same as a name that never was a
				// resource.
				resourceID = 0; // reset resourceID upon error
			}
		}
		else {
			CON("IFileOpen() error: currently not supporting non resource files");
		}
		
		// An entry is added even on failure, holding a null stream, so a valid index is returned
		// and IFileRead on it returns 0.
		FileInfo info = new FileInfo(filename, mode, resourceID, inputStream);
		
		return m_FileInfoManager.Add(info);
	}
	
	public void IFileClose(int fileIndex) {
		FileInfo info = m_FileInfoManager.Remove(fileIndex);
		
		if (info.m_InputStream != null) {
			try {
				info.m_InputStream.close();
			} catch (IOException e) {
				CON("IFileClose() error: i/o exception");
			}
			info.m_InputStream = null;
		}
	}
	
	int readMaxCount = 100*1024;
	byte[] readBuf = new byte[readMaxCount];

	public int IFileRead(int count, int fileIndex) {
		// count must stay below readMaxCount; the assert checks this only when assertions are
		// enabled.
		assert(count < readMaxCount);
		
		FileInfo info;
		
		try {
			info = m_FileInfoManager.Get(fileIndex);
		}
		catch (RuntimeException e) {
			CON("exception: m_FileInfoManager.Get() failed");
			CON("leave IFileRead()");
			return 0;
		} 
		
		// Stays 0 for a null stream or an I/O error, and a bad index returns 0 earlier; read gives
		// -1 at end of stream, which is returned as is without calling IFileReadResult.
		int ret = 0;
		if (info.m_InputStream != null) {
			try {
				ret = info.m_InputStream.read(readBuf, 0, count);
			}
			catch(IOException e)
			{
				CON("exception: IFileRead read failed");
				ret = 0;
			}
		}
		else {
			CON("IFileRead() error: input stream is null");			
		}
		
		if (ret > 0) {
			// readBuf is shared and overwritten by the next IFileRead.
			m_NativeInterface.IFileReadResult(readBuf, ret);
		}
		
		return ret;
	}
	
	public boolean onTouchDown(float x, float y) {
		// Touch handlers only store state for the next onDrawFrame to pass on.
		mTouchDown = true;
		mTouchX = x;
		mTouchY = y;
		return false;
	}
	
	public boolean onTouchMove(float x, float y) {
		mTouchX = x;
		mTouchY = y;
		return false;
	}
	
	public boolean onTouchUp(float x, float y) {
		// Lifting clears the flag but keeps the last coordinates.
		mTouchDown =  false;
		return false;
	}

	// for key input
	public void actionDown() {
			
	}
	
	public void actionLeft() {

	}
	
	public void actionRight() {
		
	}
	
	public void actionUp() {
		
	}
	
	public void actionCenter() {
	}
	
}
