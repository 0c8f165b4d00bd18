package net.evrabex.artemis;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Watches the edit text and hands each change to the GL view, measured against the text it last
 * saw: removed characters (whole code points) become one deleteBackward each, added ones one insertText.
 */
class Cocos2dxTextInputWraper implements TextWatcher, TextView.OnEditorActionListener
{
	private final GameGLSurfaceView mGameGLSurfaceView;
	private String mText = "";

	public Cocos2dxTextInputWraper(GameGLSurfaceView view)
	{
		mGameGLSurfaceView = view;
	}

	/**
	 * The text the keyboard opened with; later changes are measured against it.
	 */
	public void setOriginText(String text)
	{
		mText = text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		String text = s.toString();
		// Characters (code points, as the engine deletes them) past the common prefix were removed or added.
		int same = 0;
		while (same < mText.length() && same < text.length() && mText.codePointAt(same) == text.codePointAt(same))
			same += Character.charCount(mText.codePointAt(same));
		for (int i = mText.codePointCount(same, mText.length()); i > 0; i--)
			mGameGLSurfaceView.deleteBackward();
		if (same < text.length())
			mGameGLSurfaceView.insertText(text.substring(same));
		mText = text;
	}

	/**
	 * Done, or Enter going down, closes the keyboard.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))
		{
			GameGLSurfaceView.closeIMEKeyboard();
			return true;
		}
		return false;
	}
}
