/*
 * Computes where an object lands when scaled to fit inside a container, keeping its aspect ratio
 * and centering it.
 */
package vn.talrolor.greenbay;

import android.graphics.Rect;

public class ImageHelper {

    public static class ImageOffset {
        public Rect region;
        public Rect margin;
        public double scale;
    }
    /**
     * The scale is the smaller ratio, so the object fits both ways. Example: container 1000x500,
     * object 400x400: scale = min(2.5, 1.25) = 1.25, size 500x500, x = 250, y = 0, region
     * (250,0,750,500). margin holds the gaps: left equals right and top equals bottom.
     */
    public static ImageOffset calculateFitCenterObjectRect(float containerWidth, float containerHeight, float objectWidth, float objectHeight) {
        int x, y, h, w;
        int top, bot, left, right;
        double scale = Math.min((double) containerWidth/objectWidth, (double) containerHeight/objectHeight);
        // The cast truncates, so the size may come out a pixel short of the container.
        h = (int) (objectHeight * scale);
        w = (int) (objectWidth * scale);
        x = (int) ((containerWidth-w) * 0.5f);
        y = (int) ((containerHeight-h) * 0.5f);

        right = left = (int) ((containerWidth-w) * 0.5f);
        top = bot= (int) ((containerHeight-h) * 0.5f);

        ImageOffset offset = new ImageOffset();
        offset.region = new Rect(x, y, x+w, y+h);
        offset.margin = new Rect(left, top, right, bot);
        offset.scale = scale;
        return offset;
    }
}
