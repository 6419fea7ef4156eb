package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The bank stand-in's /media/ files: each image is a plain solid square, its colour taken from its name.
 * They are served as application/octet-stream, so the app's URL.getContent() reads a stream on this JDK
 * as it does on Android (the JDK's handler for image/png gives an image source instead).
 */
final class Media {
    private Media() {
    }

    static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x204080 | (path.hashCode() & 0x3F3F3F)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
