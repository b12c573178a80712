/*
 * Stand-in for the JAI codec class of the same name (not served by any registry reachable here),
 * written for this project: only the members its code calls. It writes real JPEG files through
 * javax.imageio. See README, "Stand-ins".
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Creates image encoders by format name; only "JPEG" is known here. */
public abstract class ImageCodec {

    public static ImageEncoder createImageEncoder(String name, final OutputStream out,
            final JPEGEncodeParam param) {
        Iterator writers = ImageIO.getImageWritersByFormatName(name);
        if (!writers.hasNext()) {
            throw new IllegalArgumentException("No encoder for format " + name);
        }
        final ImageWriter writer = (ImageWriter) writers.next();
        return new ImageEncoder() {
            public void encode(RenderedImage image) throws IOException {
                ImageWriteParam writeParam = writer.getDefaultWriteParam();
                if (param != null) {
                    writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    writeParam.setCompressionQuality(param.quality);
                }
                ImageOutputStream ios = ImageIO.createImageOutputStream(out);
                writer.setOutput(ios);
                writer.write(null, new IIOImage(image, null, null), writeParam);
                ios.flush();
                writer.dispose();
            }
        };
    }
}
