/*
 * Stand-in for javax.media.jai.RenderedOp (Java Advanced Imaging), which no registry serves: the result of
 * JAI.create, holding the image already read. Written from what the callers in this repository use.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp {

	private final BufferedImage image;

	RenderedOp(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getAsBufferedImage() {
		return image;
	}

}
