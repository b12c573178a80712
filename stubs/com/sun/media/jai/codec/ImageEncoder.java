/*
 * Stand-in for the JAI codec interface of the same name (not served by any registry reachable
 * here), written for this project: only the members its code calls. See README, "Stand-ins".
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/** Writes an image to the stream it was created for. */
public interface ImageEncoder {
    void encode(RenderedImage image) throws IOException;
}
