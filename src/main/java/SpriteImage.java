/*
 * Wraps one optional Image with its cached size. loadImage fills it and returns 0, or -1 on an
 * IOException, and release empties it so the slot can be reused.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class SpriteImage {

	public Image image;
	public int width;
	public int height;

	public SpriteImage() {
		image = null;
		width = height = 0;
	}

	public int loadImage(String path) {
		try {
			image = Image.createImage(path);
			width = image.getWidth();
			height = image.getHeight();
		} catch (IOException ex) {
			return -1;
		}
		return 0;
	}

	public void release() {
		image = null;
		width = height = 0;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
