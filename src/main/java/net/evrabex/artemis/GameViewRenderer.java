/*
 * Drives a native rendering engine from GLSurfaceView callbacks. On the GL thread,
 * onSurfaceCreated reads the renderer string and runs nativeInit with the last stored surface
 * size. Resize, pause, resume, stop and draw reach native code only after that step sets
 * mNativeInitDone. onDrawFrame paces frames to the rate the native side asks for, sleeping out the
 * rest of each frame period and then rendering unless paused. The lifecycle handlers set
 * m_IsPaused, which gates drawing, and forward each event to the native side.
 */
package net.evrabex.artemis;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameViewRenderer implements GLSurfaceView.Renderer
{
	private static final String TAG = "GameViewRenderer";
	/**
	 * The 10x10 defaults are what nativeInit receives if the surface is created before
	 * onSurfaceChanged has stored a real size.
	 */
	int mSurfaceWidth=10;
	int mSurfaceHeight=10;
	/**
	 * Set only after nativeInit returns; until then every lifecycle handler and onDrawFrame skips
	 * its native call.
	 */
	boolean mNativeInitDone=false;
	/**
	 * System.nanoTime value taken at the start of the previous frame. Starting at 0 makes the
	 * first delta huge, so the first frame never sleeps.
	 */
	private long m_StartDrawTime = 0;

	/**
	 * Static and null until the first surface is created; overwritten each time a surface is
	 * recreated.
	 */
	static String mRendererString;
	public static String getRendererString() { return mRendererString; }
	
	private GameGLSurfaceView m_GameGLSurfaceView;
	/**
	 * Starts true, so no frame is rendered until handleOnResume clears it.
	 */
	private boolean m_IsPaused = true;
	/**
	 * True while onDrawFrame is past its pause and init check and has not yet returned.
	 */
	boolean m_IsRendering=false;
	
	public GameViewRenderer(GameGLSurfaceView MainView) {
		this.m_GameGLSurfaceView = MainView;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (MobiBuildConfig.DEBUG) {
			Log.e(TAG, "onSurfaceCreated(GL10 gl, EGLConfig config)");
		}
		// Queried here because GL calls need the context that is current on the GL thread during
		// this callback.
		mRendererString=gl.glGetString(GL10.GL_RENDERER);

        Runnable nativeInit = new Runnable() {
            @Override
            public void run() {
                MobiActivity.LogMessageToCrashReporter("GameViewRenderer.onSurfaceCreated nativeInit start");
                nativeInit(MobiActivity.sAssetManager, mSurfaceWidth, mSurfaceHeight);
                mNativeInitDone = true;
                MobiActivity.LogMessageToCrashReporter("GameViewRenderer.onSurfaceCreated nativeInit done");
            }
        };
        // The Runnable is invoked directly, so nativeInit runs synchronously on the GL thread
        // before this callback returns.
        nativeInit.run();
	}

	/**
	 * The new size is always stored, so a later nativeInit uses it. Before init nothing else
	 * happens. After init, the safe-area insets are refreshed on every call, but nativeResize runs
	 * only when the size actually changed.
	 */
	public void SetSurfaceSize(int width, int height){
		final int OldSurfaceWidth = mSurfaceWidth;
		final int OldSurfaceHeight = mSurfaceHeight;
		
		mSurfaceWidth=width;
		mSurfaceHeight=height;

		if(mNativeInitDone) {
			MobiActivity.getInstance().UpdateSafeAreaInsets();
			if (OldSurfaceWidth == width && OldSurfaceHeight == height) {
				return;
			} else {
				nativeResize(width, height);
			}
		}
	
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (MobiBuildConfig.DEBUG) {
			Log.e(TAG, "onSurfaceChanged(" + width + ", " + height + ")");
		}
		this.SetSurfaceSize(width, height);

		
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Returning here also skips updating m_StartDrawTime, so the first frame after resuming
		// will not sleep.
		if(m_IsPaused || !mNativeInitDone)
			return;
		
		m_IsRendering = true;
		
		float fps = nativeGetDesiredFps();
		// The frame period in nanoseconds; for example, 30 fps gives 33,333,333 ns.
		long frameTimeNanos = (long)(1000000000f / fps);
		if(fps == 60f) {
			long deltaNanos = System.nanoTime() - m_StartDrawTime;
            if (deltaNanos < frameTimeNanos) {
                try {
                    // With a 60 fps period of 16,666,666 ns and 10,000,000 ns already elapsed,
                    // this sleeps 6 ms, since the integer division truncates.
                    Thread.sleep((frameTimeNanos - deltaNanos) / 1000000L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            // The timestamp is taken after the sleep, so the next delta covers this frame's render
            // plus whatever happens before the next call.
            m_StartDrawTime = System.nanoTime();
        }
		else {
			long deltaNanos = System.nanoTime() - m_StartDrawTime;
			if(deltaNanos < frameTimeNanos) {
				try {
					Thread.sleep( (frameTimeNanos - deltaNanos) / 1000000L );
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
			m_StartDrawTime = System.nanoTime();
		}

		// Checked again because a pause can arrive while the thread was sleeping.
		if (m_IsPaused)
		{
			m_IsRendering = false;
			return;
		}

		nativeRender();
		
		m_IsRendering = false;
	}

    // Handles pausing of GL surface.
	public void handleOnPause() {
		m_IsPaused = true;

        // The flag is set before the init check so drawing stops even when the native side was
        // never initialised.
        if (!mNativeInitDone) return;

        MobiActivity.LogMessageToCrashReporter("GameViewRenderer nativeOnPause start");
        nativeOnPause();
        MobiActivity.LogMessageToCrashReporter("GameViewRenderer nativeOnPause done");
	}

    // Handles resuming of GL surface.
	public void handleOnResume() {
		m_IsPaused = false;

		// Native resume also requires a live activity that reports its native library as loaded.
		if(!mNativeInitDone || MobiActivity.getInstance() == null || !MobiActivity.getInstance().isNativeLibLoaded()) return;

		MobiActivity.LogMessageToCrashReporter("GameViewRenderer nativeOnResume start");
		nativeOnResume();
		MobiActivity.LogMessageToCrashReporter("GameViewRenderer nativeOnResume done");
	}

    // Handles stopping of GL surface.
	public void handleOnStop() {
		if(!mNativeInitDone) return;

		MobiActivity.LogMessageToCrashReporter("GameViewRenderer nativeOnStop start");
		nativeOnStop();
		MobiActivity.LogMessageToCrashReporter("GameViewRenderer nativeOnStop done");
	}
	
	/**
	 * Forwards straight to native code, with no init or pause check.
	 */
	public void handleTouch(int ActionCode, int Index, float X, float Y){
		nativeTouch(ActionCode, Index, X, Y);
	}

	private static native void nativeInit(AssetManager AssetMgr, int QResX, int QResY);
	private static native void nativeDone();
	private static native void nativeRender();
	private static native void nativeResize(int QResX, int QResY);
	private static native void nativeTouch(int ActionCode, int Index, float X, float Y);
	private static native void nativeOnPause();
	private static native void nativeOnResume();
	private static native void nativeOnStop();
	private static native float nativeGetDesiredFps();
	
	/**
	 * Copies the stream into a byte array in 1024-byte chunks, looping while available() reports
	 * pending bytes and stopping early when read returns -1. The stream is left open.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
	  ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	  int buffersize = 1024;
	  byte[] buffer = new byte[buffersize];
	  int len = 0;
	  while (inputStream.available() > 0) {
	      len = inputStream.read(buffer);
	      if(len==-1) {
	          break;
	      }
	      byteBuffer.write(buffer, 0, len);
	  }
	  byteBuffer.flush();
	  
	  return byteBuffer.toByteArray();
	}
		
	static private native Object nativeAllocateByteBuffer(long ByteBuffer, int Size); 

	// Allocates a 2048x2048 RGBA buffer natively to test memory availability.
	public static CImageFileInfo MemTest( long pBuffer, String PathName )
	{
		CImageFileInfo FileInfo = new CImageFileInfo();
		
		FileInfo.m_Width = 2048;
		FileInfo.m_Height = 2048;
		FileInfo.m_Bpp = 4;
		
		// The requested size is 2048 * 2048 * 4 = 16,777,216 bytes. The returned info carries only
		// the fixed dimensions.
		nativeAllocateByteBuffer(pBuffer, FileInfo.m_Width * FileInfo.m_Height * FileInfo.m_Bpp);

		return ( FileInfo );
	}
}
