package com.daldavel.caligo;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDrawTest extends GameTestBase {
	@Test
	public void textIsDrawnWhiteInItsStyleIntoTheSharedPixelsAndCleared() {
		int width = WrapperManager.GetStringWidth("Caligo", 20);
		assertTrue(width > 0);
		assertEquals(width, WrapperManager.DrawText("Caligo", 20, 0));
		String wide = "W".repeat(8);
		int upright = WrapperManager.DrawText(wide, 20, 0);
		assertTrue(WrapperManager.DrawText(wide, 20, 2) < upright);
		WrapperManager.GetPixelData();
		int plain = strip("Caligo", 0);
		assertTrue(plain > 0);
		assertTrue(strip("Caligo", 1) > plain);
		WrapperManager.GetPixelData();
		assertEquals(0, lit());
	}

	@Test
	public void textReachingTheEdgeIsSkippedButMeasured() {
		WrapperManager.DrawText("Caligo", 20, 0);
		WrapperManager.GetPixelData();
		int caligo = strip("Caligo", 0);
		String wide = "W".repeat(40);
		WrapperManager.DrawText("Caligo", 20, 0);
		assertEquals(WrapperManager.GetStringWidth(wide, 20), WrapperManager.DrawText(wide, 20, 0));
		WrapperManager.GetPixelData();
		assertEquals(caligo, lit());
	}

	/**
	 * Draws the text alone on the cleared strip and counts its lit pixels. A new bitmap starts
	 * transparent, not black, so the first strip of a test only makes and clears it.
	 */
	private static int strip(String text, int style) {
		WrapperManager.DrawText(text, 20, style);
		WrapperManager.GetPixelData();
		return lit();
	}

	/** Pixels of the shared array that nativeInit got, that are white enough to be text. */
	private static int lit() {
		int count = 0;
		for (int pixel : NativeGame.pixel)
			if ((pixel & 0xFF) > 0x80 && (pixel >> 8 & 0xFF) > 0x80 && (pixel >> 16 & 0xFF) > 0x80)
				count++;
		return count;
	}
}
