/*
 * Holds the shared RelativeLayout that stickers are placed in, plus two parallel tables: group
 * asset folder names, and how many stickers each group holds at the same index. Its two helpers
 * walk the container's children and change only the StickerView ones.
 */
package com.dalmero.apps.instasquare.sticker;

import android.view.View;
import android.widget.RelativeLayout;

public class StickerManager{
	/**
	 * Assigned outside these classes; it must be set before StickerBar.create() or before a
	 * sticker becomes active.
	 */
	public static RelativeLayout container = null;
	
	public final static int stickerCounts[] = new int[] {70, 20, 28, 25, 67, 62, 55, 36};
	public final static String groupNames[] = new String[] { "Animal", "Candy", "Comic", "Emoji", "Emoji2", "Food", "Love", "Monster" };
	
	public static void deactivateAll() {
		if (container == null || container.getChildCount() == 0)
			return;
		
		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			
			if (view instanceof StickerView) {
				((StickerView) view).setActive(false);
			}
		}
	}

	public static void setAllActive(boolean active) {
		if (container == null || container.getChildCount() == 0)
			return;
		
		// setActive(true) brings each sticker to the front, so the children are listed first.
		View[] views = new View[container.getChildCount()];
		for (int i = 0; i < views.length; i++)
			views[i] = container.getChildAt(i);
		
		for (View view : views) {
			if (view instanceof StickerView) {
				((StickerView) view).setActive(active);
				((StickerView) view).setResponsive(active);
			}
		}
	}
}
