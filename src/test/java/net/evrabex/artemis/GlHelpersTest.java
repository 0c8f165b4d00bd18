package net.evrabex.artemis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Job 18: GL version choice, renderer string, asset byte reading and the memory test buffer. */
public class GlHelpersTest extends GameTest {

	@Test
	public void glVersionFallsBackToTwoAndHelpersWork() throws Exception {
		launch();
		assertTrue(engine().contains("nativeGetOpenGLVersion()"));
		assertEquals("the engine asks for ES 3, the device does not report it", 2, GameGLSurfaceView.openGLVersion);
		surface(800, 480);
		assertEquals("stand-in renderer", GameViewRenderer.getRendererString());

		byte[] asset = new byte[2500];
		for (int i = 0; i < asset.length; i++) {
			asset[i] = (byte) i;
		}
		assertArrayEquals(asset, GameViewRenderer.readBytes(new ByteArrayInputStream(asset)));

		CImageFileInfo info = GameViewRenderer.MemTest(5, "mem");
		assertEquals(2048, info.m_Width);
		assertEquals(2048, info.m_Height);
		assertEquals(4, info.m_Bpp);
		assertTrue(engine().contains("nativeAllocateByteBuffer(5,16777216)"));
	}
}
