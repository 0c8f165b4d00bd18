/*
 * Hosts the GL surface that a native renderer draws on, and relays input and lifecycle events to
 * it. The constructor asks native code for the GL ES version, drops 3 to 2 when the device lacks
 * ES 3, attaches the renderer and registers the view with native code. It also builds a Handler
 * that shows and hides the soft keyboard through a separate edit text. The static IME methods go
 * through the last constructed instance and that Handler, so a view must exist before they are
 * called. Touch and lifecycle events are copied on the UI thread and queued onto the GL thread as
 * renderer calls.
 */
package net.evrabex.artemis;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

class GameGLSurfaceView extends android.opengl.GLSurfaceView
{
	/**
	 * What values of Message.what that sHandler acts on; it ignores any other value.
	 */
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;

	/**
	 * Read in the constructor after nativeGetOpenGLVersion. Only values above 1 are passed to
	 * setEGLContextClientVersion.
	 */
	static int openGLVersion = 1; // 1 : GL-ES 1.1, 2 : GL-ES 2.0, 3 : GL-ES 3.0

	/**
	 * The last constructed view. The static IME methods dereference it, so calling them before
	 * construction throws a NullPointerException.
	 */
	private static GameGLSurfaceView mGameGLSurfaceView = null;
	private static Cocos2dxTextInputWraper sCocos2dxTextInputWraper = null;
    private Cocos2dxEditText mCocos2dxEditText = null;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the view, and all keyboard work happens there.
	 */
	private static Handler sHandler;

	GameViewRenderer mRenderer;
	private boolean m_MultitouchEnabled = false;
	/**
	 * The capacity of the pointer arrays. onTouchEvent clamps the pointer count to it, so pointers
	 * past the twentieth are dropped.
	 */
	final int m_MaxPointerNumber = 20;
	/**
	 * Parallel arrays indexed by pointer index. They are overwritten on every touch event, and
	 * each queued runnable copies out the values it needs first.
	 */
	final int[] m_PointerIds = new int[m_MaxPointerNumber];
	final float[] m_PointerXs = new float[m_MaxPointerNumber];
	final float[] m_PointerYs = new float[m_MaxPointerNumber];
	
	public void SetMultitouchEnabled(boolean enabled)
	{
		m_MultitouchEnabled = enabled;
	}

	public static void setOpenGLVersion(int version)
	{
		if (MobiBuildConfig.DEBUG) Log.e("Evrabex", "Setting OpenGL ES Version: " + version);
		GameGLSurfaceView.openGLVersion = version;
	}
	
	public GameGLSurfaceView(Context context, boolean multiTouchEnabled)
	{
		super(context);
		mRenderer = new GameViewRenderer(this);
		m_MultitouchEnabled = false;

		nativeGetOpenGLVersion();
		// At version 1 the EGL client version is never set, so GLSurfaceView keeps its default.
		if (GameGLSurfaceView.openGLVersion > 1)
		{
			if (GameGLSurfaceView.openGLVersion == 3)
			{
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ConfigurationInfo configurationInfo = activityManager == null ? null : activityManager.getDeviceConfigurationInfo();
				// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x30000 means
				// 3.0. A device reporting 0x20000 fails this test and is downgraded to 2.
				boolean supportsEs3 = configurationInfo != null && configurationInfo.reqGlEsVersion >= 0x30000;
				
				if(supportsEs3 == false)
				{
					if (MobiBuildConfig.DEBUG) Log.e("GameGLSurfaceView", "OpenGLES 3 not supported");
					setOpenGLVersion(2);
				}
				else
				{
					if (MobiBuildConfig.DEBUG) Log.d("GameGLSurfaceView", "OpenGLES 3 is supported");
				}
			}

			// GLSurfaceView needs this call before setRenderer, which is why the version is
			// settled first.
			this.setEGLContextClientVersion(GameGLSurfaceView.openGLVersion);
		}

		// Asks GLSurfaceView to keep the EGL context across pause where the device allows it, so
		// GL resources can survive onPause.
		this.setPreserveEGLContextOnPause(true);
		this.setDebugFlags(0);

		// Renderer
		setRenderer(mRenderer);
		nativeSetRequestRenderCallback(this);

		Cocos2dxBitmap.setContext(context);
		
		// Published after the renderer is set up, and before the text wrapper and Handler that
		// depend on it are created.
		mGameGLSurfaceView = this;
		
		this.setFocusableInTouchMode(true);
		
		sCocos2dxTextInputWraper = new Cocos2dxTextInputWraper(this);

		sHandler = new Handler() {
			@Override  
			public void handleMessage(Message msg)  
			{
				switch (msg.what)
				{
					case HANDLER_OPEN_IME_KEYBOARD:
	                    // If the edit text is unset or refuses focus, the message is dropped and
	                    // no keyboard appears.
	                    if (null != mCocos2dxEditText && mCocos2dxEditText.requestFocus())
	                    {
		                    // addView throws if the view already has a parent, so it is attached
		                    // only when detached.
		                    if(mCocos2dxEditText.getParent() == null)
		                    {
		            			MobiActivity.getInstance().getFrameLayout().addView(mCocos2dxEditText);
		                    }

	                        // The wrapper is detached while the field is prefilled with the native
	                        // text, then reattached, so the prefill is not reported as typing.
	                        mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
	                        mCocos2dxEditText.setText("");
	                        
	                        String text = (String) msg.obj;
	                        mCocos2dxEditText.append(text);
	                        
	                        // Gives the wrapper the text the field starts with, the same string
	                        // that was just appended.
	                        sCocos2dxTextInputWraper.setOriginText(text);
	                        mCocos2dxEditText.addTextChangedListener(sCocos2dxTextInputWraper);

	                        InputMethodManager imm = (InputMethodManager)GameGLSurfaceView.mGameGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                        imm.showSoftInput(mCocos2dxEditText, 0);
	                        Log.d("GLSurfaceView", "showSoftInput");
	                    }  
	                    break;
	                case HANDLER_CLOSE_IME_KEYBOARD:
	                    if (null != mCocos2dxEditText)
	                    {  
	                        mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
	                        InputMethodManager imm = (InputMethodManager)GameGLSurfaceView.mGameGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                        imm.hideSoftInputFromWindow(mCocos2dxEditText.getWindowToken(), 0);

	            			// Removes the edit text from the layout again and hands focus back to
	            			// the GL view, so later input goes to it.
	            			MobiActivity.getInstance().getFrameLayout().removeView(mCocos2dxEditText);
	                        GameGLSurfaceView.this.requestFocus();
	                        Log.d("GLSurfaceView", "HideSoftInput");
	                    }
	                    break;
				}
			}  
		};
	}
	
	/**
	 * Requires setCocos2dxEditText to have been given a non-null view first.
	 */
	public static void setDoneButtonLabelInIMEKeyboard(String buttonDone) {
		GameGLSurfaceView.mGameGLSurfaceView.getCocos2dxEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		GameGLSurfaceView.mGameGLSurfaceView.getCocos2dxEditText().setImeActionLabel(buttonDone, EditorInfo.IME_ACTION_DONE);
	}

	public static void openIMEKeyboard()
	{
		Message msg = new Message();
		msg.what = GameGLSurfaceView.HANDLER_OPEN_IME_KEYBOARD;
		// The current text is fetched from native code on the calling thread. The Handler then
		// uses it on its own thread to prefill the field.
		msg.obj = GameGLSurfaceView.mGameGLSurfaceView.getContentText();

		GameGLSurfaceView.sHandler.sendMessage(msg);
	}

	public static void closeIMEKeyboard()
	{
		Message msg = new Message();
		msg.what = GameGLSurfaceView.HANDLER_CLOSE_IME_KEYBOARD;
		
		GameGLSurfaceView.sHandler.sendMessage(msg);
	}

	public void insertText(final String pText) {
		// Queued onto the GL thread so the native text edit runs on the same thread as the
		// renderer.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				GameGLSurfaceView.nativeInsertText(pText);
			}
		});
	}

	public void deleteBackward() {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				GameGLSurfaceView.nativeDeleteBackward();
			}
		});
	}

	private String getContentText() {
		return GameGLSurfaceView.nativeGetContentText();
	}	
	
	/**
	 * @return the {@link Cocos2dxEditText} instance.
	 */
	public Cocos2dxEditText getCocos2dxEditText() {
		return this.mCocos2dxEditText;
	}

	/**
	 * Set the {@link Cocos2dxEditText} instance.
	 *
	 * @param value the {@link Cocos2dxEditText} instance.
	 */
	public void setCocos2dxEditText(Cocos2dxEditText value) {
		this.mCocos2dxEditText = value;
		// A null value clears the reference without wiring anything. Wiring also waits until the
		// constructor has created the wrapper.
		if (mCocos2dxEditText != null && sCocos2dxTextInputWraper != null) {
			mCocos2dxEditText.setOnEditorActionListener(sCocos2dxTextInputWraper);
			mCocos2dxEditText.setGameGLSurfaceView(this);
			this.requestFocus();
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void ExternalRequestRender()
	{
		if (MobiBuildConfig.DEBUG) Log.v("requestRender()", "requested...");
		requestRender();
	}

	public void GarbageCollector(int milis)
	{
		// Only requests a collection, then blocks the calling thread for milis milliseconds. An
		// interrupt ends the sleep early without notice.
		System.gc();
		try {Thread.sleep(milis);} catch(Exception ex) {};
	}

	public void WaitRenderingDone()
	{
		// The initial 16 ms sleep is about one frame at 60 fps, giving a frame in flight time to
		// set the renderer's flag before polling starts.
		try {Thread.sleep(16); Thread.yield();} catch (InterruptedException e) { e.printStackTrace();}

		// Waits until rendering is done
		long time_start = System.nanoTime();
		// Polls the renderer's flag every millisecond and gives up after 3 seconds (3,000,000,000
		// ns), even if rendering has not finished.
		while (mRenderer.m_IsRendering)
		{
			long elapsed = System.nanoTime() - time_start;
			if (elapsed >= 3000000000L) // 3 secs
				break;

			if (MobiBuildConfig.DEBUG) Log.v("GameGLSurfaceView", "WaitRenderingDone...");				
			try {Thread.sleep(1);} catch (InterruptedException e) { e.printStackTrace();}
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Continuous rendering resumes here; onPause switches to on-demand rendering.
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	@Override
	public void onPause() {
		// The renderer's pause is queued and the current frame is waited for before super.onPause
		// stops the GL thread. Switching to WHEN_DIRTY first stops new frames from being scheduled
		// meanwhile.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnPause();
			}
		});
		
		this.setRenderMode(RENDERMODE_WHEN_DIRTY);

		// OnPause waits until rendering is done
		WaitRenderingDone();
		
		super.onPause();
	}

	public void handleOnStop()
	{
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnStop();
			}
		});		
	}

	@Override
	protected void onSizeChanged(int newW, int newH, int oldW, int oldH) {
		if (MobiBuildConfig.DEBUG) Log.v("GameGLSurfaceView", "OnSizeChanged(" + newW + "," + newH + "," + oldW + "," + oldH + ")");
		// Only a change in height is forwarded; a change in width alone at the same height is not.
		// For example, 1080x1920 to 1920x1080 is forwarded. super.onSizeChanged is not called.
		if (oldH != newH)
			mRenderer.SetSurfaceSize(newW, newH);
	}

    public void onOrientationChanged(int orientation)
    {
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                MobiActivity activity = MobiActivity.getInstance();
                if (activity != null)
                {
                    int display_rotation = MobiActivity.getDisplayRotation();
                    // Acts only when the display rotation differs from the one last stored.
                    // Storing the new rotation afterwards makes repeated calls with the same
                    // rotation do nothing.
                    if (activity.getRotation() != display_rotation)
                    {
                        if (MobiBuildConfig.DEBUG) Log.e("GameGLSurfaceView", "nativeOnOrientationChanged display_rotation : " + display_rotation + ", activity.getRotation() : " + activity.getRotation());

                        activity.UpdateSafeAreaInsets();
                        nativeOnOrientationChanged(display_rotation);
                        activity.setRotation(display_rotation);
                    }
                }
            }
        });
    }
    
	// ===========================================================
	// Touch Event
	// ===========================================================

	private static native void setTouchCount(int count);
	
	// Touch event handling. Called by system as soon as user touch the display.
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// Clamped to 20, so the loops below never index past the fixed arrays.
		int pointerNumber = event.getPointerCount();
		if (pointerNumber > m_MaxPointerNumber)
			pointerNumber = m_MaxPointerNumber;

		try
		{
			// Don't trust the event, block the Exception if it exists
			for (int i = 0; i < pointerNumber; ++i)
			{
				m_PointerIds[i] = event.getPointerId(i);
				m_PointerXs[i] = event.getX(i);
				m_PointerYs[i] = event.getY(i);
			}			
		}
		catch(Exception ex)
		{
			if (MobiBuildConfig.DEBUG) Log.e("GameGLSurfaceView", "onTouchEvent exception... " + ex.getMessage());
			// If MotionEvent throws while being read, the event is reported as not consumed and
			// nothing reaches the renderer.
			return false;
		}

		// Size
		setTouchCount(pointerNumber);
		
		// Event actions
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		// The handleTouch codes used here are 0 for down, 1 for up, 2 for move and 3 for cancel.
		case MotionEvent.ACTION_DOWN:
			final int idDown = m_PointerIds[0];
			final float xDown = m_PointerXs[0];
			final float yDown = m_PointerYs[0];

			queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					mRenderer.handleTouch(idDown, 0, xDown, yDown);
				}
			});
			break;

		case MotionEvent.ACTION_UP:
			final int idUp = m_PointerIds[0];
			final float xUp = m_PointerXs[0];
			final float yUp = m_PointerYs[0];
			queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					// Last finger was removed
					mRenderer.handleTouch(idUp, 1, xUp, yUp);
				}
			});
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			{
				// Without multitouch, extra fingers going down are ignored
				if(m_MultitouchEnabled)
				{
					// The action's upper bits hold the pointer index; with the standard shift of
					// 8, an action of 0x0105 gives index 1.
					int indexPointerDown = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					// An index at or past the clamped count, such as the 21st finger, has no saved
					// data, so the event is rejected.
					if (indexPointerDown < 0 || indexPointerDown >= pointerNumber)
					{
						if (MobiBuildConfig.DEBUG) Log.e("GameGLSurfaceView", "onTouchEvent indexPointerDown error : " + indexPointerDown);
						return false;
					}

					final int idPointerDown = m_PointerIds[indexPointerDown];
					final float xPointerDown = m_PointerXs[indexPointerDown];
					final float yPointerDown = m_PointerYs[indexPointerDown];
					queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							mRenderer.handleTouch(idPointerDown, 0, xPointerDown, yPointerDown);
						}
					});		
				}

				break;
			}

		case MotionEvent.ACTION_POINTER_UP:
			{
				// With multitouch off, only pointer index 0 is tracked. A lift is reported only
				// when it is that pointer, and other fingers are ignored.
				if(m_MultitouchEnabled == false)
				{
					// Not multitouch
					if (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0)
					{
						final int idPointerUp = m_PointerIds[0];
						final float xPointerUp = m_PointerXs[0];
						final float yPointerUp = m_PointerYs[0];
						queueEvent(new Runnable()
						{
							@Override
							public void run()
							{
								mRenderer.handleTouch(idPointerUp, 1, xPointerUp, yPointerUp);
							}
						});		
					}
				}
				else
				{
					int indexPointerUp = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					if (indexPointerUp < 0 || indexPointerUp >= pointerNumber)
					{
						if (MobiBuildConfig.DEBUG) Log.e("GameGLSurfaceView", "onTouchEvent indexPointerUp error : " + indexPointerUp);
						return false;
					}
				
					// Not last finger, but we remove 1 finger
					final int idPointerUp = m_PointerIds[indexPointerUp];
					final float xPointerUp = m_PointerXs[indexPointerUp];
					final float yPointerUp = m_PointerYs[indexPointerUp];
					queueEvent(new Runnable() {
						@Override
						public void run() {
							mRenderer.handleTouch(idPointerUp, 1, xPointerUp, yPointerUp);
						}
					});	
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			{
				if(m_MultitouchEnabled == false)
				{
					// With multitouch off, only the first pointer's moves are reported. Each
					// pointer is queued as its own runnable, with code 2.
					pointerNumber = 1;
				}

				for (int i = 0; i < pointerNumber; i++)
				{
					final int idMove = m_PointerIds[i];
					final float xMove = m_PointerXs[i];
					final float yMove = m_PointerYs[i];
					queueEvent(new Runnable() {
						@Override
						public void run() {
							mRenderer.handleTouch(idMove, 2, xMove, yMove);
						}
					});
				}
				break;
			}

		case MotionEvent.ACTION_CANCEL:
			{
				// With multitouch off, only the first pointer is cancelled, matching the single
				// pointer that was reported as down.
				if(m_MultitouchEnabled == false)
				{
					pointerNumber = 1;
				}

				// Touch cancelled, we say to the renderer that the touches were removed
				for (int i = 0; i < pointerNumber; ++i)
				{
					final int idCancel = m_PointerIds[i];
					final float xCancel = m_PointerXs[i];
					final float yCancel = m_PointerYs[i];
					queueEvent(new Runnable() {
						@Override
						public void run() {
							mRenderer.handleTouch(idCancel, 3, xCancel, yCancel);
						}
					});
				}
			}
			break;
		}

		// Consumes every action that reaches here, including masked actions the switch does not
		// handle.
		return true;
	}
	
	// ===========================================================
	// Cocos2dxTextInput 
	// ===========================================================
	private static native void nativeInsertText(final String text);
	private static native void nativeDeleteBackward();
	private static native String nativeGetContentText();
	private static native void nativeGetOpenGLVersion();
	private static native void nativeSetRequestRenderCallback(GameGLSurfaceView view);
	private static native void nativeOnOrientationChanged(int rotation);
	private static native void nativePause();
}
