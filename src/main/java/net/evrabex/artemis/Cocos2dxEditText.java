package net.evrabex.artemis;

import android.content.Context;
import android.widget.EditText;

/**
 * Edit text behind the soft keyboard. It sits in the layout only while the keyboard is open and
 * knows the GL view that receives what is typed.
 */
class Cocos2dxEditText extends EditText
{
	private GameGLSurfaceView mGameGLSurfaceView;

	public Cocos2dxEditText(Context context)
	{
		super(context);
	}

	public void setGameGLSurfaceView(GameGLSurfaceView view)
	{
		mGameGLSurfaceView = view;
	}
}
