/*
 * One test writes "hi" into the engine, then opens the keyboard through the static
 * GameGLSurfaceView call. It edits the field's Editable directly and checks the engine calls each
 * edit produced, leaving out the nativeGetContentText reads.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/** The keyboard opens with the engine's text; typing, deleting and Done reach the engine. */
public class TextInputTest extends GameTest {

	private Cocos2dxEditText open() {
		GameGLSurfaceView.openIMEKeyboard();
		// Drained before the field is read, so whatever the open request scheduled on the UI
		// thread has already run.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getGLSurfaceView().getCocos2dxEditText();
	}

	@Test
	public void keyboardOpensWithEngineTextTypingReachesItAndDoneCloses() throws Exception {
		launch();
		surface(800, 480);
		activity.getGLSurfaceView().insertText("hi");
		glIdle();
		GameGLSurfaceView.setDoneButtonLabelInIMEKeyboard("Go");
		Cocos2dxEditText edit = open();
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		assertSame(activity.getFrameLayout(), edit.getParent());
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		assertEquals("Go", edit.getImeActionLabel());
		String start = edit.getText().toString();
		assertTrue(start.endsWith("hi"));

		int from = engine().size();
		// h indexes the 'h' of the trailing "hi": a start of "xhi", for example, gives h = 1.
		int h = start.length() - 2;
		Editable text = edit.getText();
		text.append("abc");
		// The edits trace to the expected calls. Appending gives nativeInsertText(abc), and
		// deleting "bc" costs two backspaces. Replacing 'h' then costs three more, for "hia", and
		// reinserts "Hia", five backspaces in all.
		text.delete(h + 3, h + 5);
		text.replace(h, h + 1, "H");
		text.append("\u00e9\ud83d\ude00");
		// The emoji is two UTF-16 chars, yet deleting both sends a single nativeDeleteBackward.
		text.delete(text.length() - 2, text.length());
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		glIdle();
		assertNull("closed", edit.getParent());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertEquals(Arrays.asList("nativeInsertText(abc)", "nativeDeleteBackward()", "nativeDeleteBackward()",
				"nativeDeleteBackward()", "nativeDeleteBackward()", "nativeDeleteBackward()", "nativeInsertText(Hia)",
				"nativeInsertText(\u00e9\ud83d\ude00)", "nativeDeleteBackward()"),
				engine().subList(from, engine().size()).stream().filter(call -> !call.startsWith("nativeGetContentText"))
						.collect(Collectors.toList()));

		// Reopened, the keyboard holds the engine's text, which is what was typed (the emoji deleted whole); Enter closes it too.
		assertEquals(start.substring(0, h) + "Hia\u00e9", open().getText().toString());
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(edit.getParent());
	}
}
