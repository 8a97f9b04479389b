/*
 * Wraps an SVG document parsed from a string or a file, keeping the raw text for saving and an id
 * that also serves as its title. At construction the document gets a view box if it lacks one.
 * Every path the document draws is then collected into one prototype Path, which drawOutlines
 * strokes.
 */
package com.fenlerel.msgs.common.serialize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelXorXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.draw.SmartCanvas;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.svg.SVG;
import com.fenlerel.msgs.common.svg.SVGParseException;
import com.fenlerel.msgs.common.svg.SvgCanvasImpl;
import com.fenlerel.msgs.common.svg.SvgDrawable;
import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;

import java.io.File;
import java.io.IOException;

public class SerializableSvg implements SerializableResource, TitleAndDrawable {
    /**
     * A single Paint shared by all instances: an anti-aliased 1dp stroke combined with the canvas
     * by XOR against white, so any change to it affects every outline drawn.
     */
    public static final Paint outlinePaint = buildOutlinePaint();

    private SVG svg;
    private String id;
    private String content;
    private Path prototype;

    private static Paint buildOutlinePaint() {
        Paint result = new Paint();
        result.setXfermode(new PixelXorXfermode(Color.WHITE));
        result.setAntiAlias(true);
        result.setStyle(Paint.Style.STROKE);
        result.setStrokeWidth(GeometryUtils.dpToPx(1));
        return result;
    }

    public SerializableSvg(String id, String content) throws SVGParseException {
        this.id = id;
        this.content = content;
        svg = SVG.getFromString(content);
        // Without a view box, one is made from the declared width and height and the size is set
        // to 100%, so renderToCanvas here and in draw receives that rectangle. This step has to
        // come before collectPath, which renders with that view box.
        if (svg.getDocumentViewBox() == null) {
            svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
            svg.setDocumentWidth("100%");
            svg.setDocumentHeight("100%");
        }

        prototype = collectPath();

    }

    public SerializableSvg(File srcFile) throws IOException, SVGParseException {
        this(srcFile.getName(), FileUtils.read(srcFile));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void dismiss() {

    }

    public SVG getSvg() {
        return svg;
    }

    public RectF getAbsoluteBounds() {
        return svg.getDocumentViewBox();
    }

    /**
     * Writes the original text, so the view box added at construction is not saved.
     */
    public void saveToFile(File file) throws Throwable {
        FileUtils.save(file, content);
    }

    public void draw(Canvas canvas) {
        svg.renderToCanvas(new SvgCanvasImpl(canvas), svg.getDocumentViewBox());
    }

    public void drawOutlines(Canvas canvas) {
        new SmartCanvas(canvas).drawPath(prototype, outlinePaint);
    }


    protected Path collectPath() {
        final Path complete = new Path();
        // Renders to a throwaway Canvas only to intercept drawPath: each path is copied, moved by
        // the current canvas matrix and appended, and its paint is ignored.
        svg.renderToCanvas(new SvgCanvasImpl.SvgCanvasBorders(new Canvas()) {
            @Override
            public void drawPath(Path path, Paint fillPaint) {
                Path copy = new Path(path);
                copy.transform(getMatrix());
                complete.addPath(copy);
            }
        }, svg.getDocumentViewBox());
        return complete;
    }

    @Override
    public String getTitle(Context context) {
        return getId();
    }

    @Override
    public Drawable getDrawable(Context context) {
        return new SvgDrawable(getSvg());
    }
}
