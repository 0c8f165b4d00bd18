package net.evrabex.artemis;

/**
 * Size and bytes per pixel of an image buffer, as filled by GameViewRenderer.MemTest.
 */
class CImageFileInfo
{
	int m_Width;
	int m_Height;
	int m_Bpp;
}
