package net.evrabex.artemis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * GL version choice, renderer string, asset byte reading, the memory test buffer, render
 * request, GC pause and the wait for rendering.
 */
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

		GameGLSurfaceView view = activity.getGLSurfaceView();
		view.ExternalRequestRender();
		long start = System.nanoTime();
		view.GarbageCollector(50);
		assertTrue("GC pause", System.nanoTime() - start >= 50_000_000L);

		// A frame still rendering holds the wait until it ends, well before the 3 s limit.
		renderer().m_IsRendering = true;
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			renderer().m_IsRendering = false;
		}).start();
		start = System.nanoTime();
		view.WaitRenderingDone();
		long waited = (System.nanoTime() - start) / 1_000_000;
		assertTrue("waited " + waited, waited >= 250 && waited < 3000);
	}
}
