/*
 * Stand-in for javax.media.jai.JAI (Java Advanced Imaging), which no registry serves: only the "fileload"
 * operation, done with javax.imageio.ImageIO. Written from what the callers in this repository use.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class JAI {

	private JAI() {
	}

	/**
	 * @param operation only "fileload"
	 * @param param the path of the image file
	 * @throws IllegalArgumentException for another operation, or a file that cannot be read as an
	 *             image
	 */
	public static RenderedOp create(String operation, Object param) {
		if (!"fileload".equalsIgnoreCase(operation)) {
			throw new IllegalArgumentException("Nieobsługiwana operacja: " + operation);
		}
		File file = new File(String.valueOf(param));
		BufferedImage image;
		try {
			image = ImageIO.read(file);
		} catch (IOException e) {
			throw new IllegalArgumentException("Nie można odczytać pliku " + file.getName() + ": " + e.getMessage(), e);
		}
		if (image == null) {
			throw new IllegalArgumentException("Nieznany format zdjęcia w pliku " + file.getName());
		}
		return new RenderedOp(image);
	}

}
