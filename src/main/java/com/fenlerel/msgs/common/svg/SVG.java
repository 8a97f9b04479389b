/*
 * Reads SVG text with a SAX handler into a tree of group, shape, text and use nodes plus an id
 * table of nodes and gradients, then draws that tree onto an SvgCanvas. getFromString drives
 * Parser, which builds nodes as elements open, resolves percentages against the root's width,
 * height and viewBox, and gathers style rules that applyStyleSheet layers onto each node after
 * parsing. renderToCanvas fits the viewBox into the viewport; each node then inherits its parent's
 * computed style, multiplies in its opacity and draws under its own transform. buildPaint turns
 * fill and stroke into paints, following gradient href chains through the id table.
 */
package com.fenlerel.msgs.common.svg;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * An SVG document read from its XML text and drawn onto an {@link SvgCanvas}. It covers what
 * sticker and frame artwork uses: nested svg/g/a/switch groups, defs, symbol and use, the basic
 * shapes and path data (arcs included), transforms, presentation attributes, style attributes and
 * simple class/id/element rules of style elements, solid colours, linear and radial gradients,
 * opacity, and plain text. Clip paths, masks, patterns, markers and filters are skipped.
 * <p>
 * Lengths are in pixels at 96 dpi; percentages of shape coordinates refer to the root viewBox (or
 * the declared document size when there is none).
 */
public class SVG {

    /**
     * Pixels per inch for absolute units in parseLength: 1in is 96 px, so 12pt is 12 × 96 / 72 =
     * 16 px and 1cm is about 37.8 px.
     */
    private static final float DPI = 96f;
    /**
     * Bounds both how deep use elements may nest in Use.draw and how many href hops applyGradient
     * follows, so a use that reaches itself, or gradients that refer to each other in a ring, stop
     * after 16 steps instead of recursing without end.
     */
    private static final int MAX_USE_DEPTH = 16;

    /**
     * Kept as the raw attribute text because a percentage can only be turned into pixels once the
     * viewport is known at render time.
     */
    private String documentWidth;
    private String documentHeight;
    /**
     * Stored as left, top, right, bottom rather than in the attribute's min-x, min-y, width,
     * height order; stays null unless the root viewBox holds exactly four numbers.
     */
    private RectF viewBox;
    private String preserveAspectRatio;
    /**
     * The outermost svg element; Parser attaches top-level children here and rendering starts
     * here.
     */
    private final Group root = new Group();
    /**
     * Filled while parsing and read while drawing by Use.draw and buildPaint. Keys are id
     * attributes without '#'; a later element with the same id replaces the earlier entry.
     */
    private final Map<String, Object> ids = new HashMap<String, Object>();

    /**
     * Instances come only from getFromString.
     */
    private SVG() {
    }

    /**
     * Parses the whole text in one pass and returns a document ready to render. SAX and IO errors
     * and a missing parser all become SVGParseException, and so does a document whose outermost
     * element is not svg.
     */
    public static SVG getFromString(String content) throws SVGParseException {
        SVG svg = new SVG();
        Parser parser = new Parser(svg);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Without namespace handling qName keeps the prefix as written, such as svg:rect,
            // which startElement strips off at the colon.
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            // External DTDs (the SVG 1.1 doctype) are never fetched.
            reader.setEntityResolver(new org.xml.sax.EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Returning an empty source instead of null keeps the parser from opening the
                    // system id itself.
                    return new InputSource(new StringReader(""));
                }
            });
            reader.setContentHandler(parser);
            // Errors are thrown, not printed.
            reader.setErrorHandler(parser);
            reader.parse(new InputSource(new StringReader(content)));
        } catch (SAXException e) {
            throw new SVGParseException("invalid SVG document", e);
        } catch (IOException e) {
            throw new SVGParseException("invalid SVG document", e);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new SVGParseException("no XML parser", e);
        }
        // A root other than svg is skipped whole by Parser, so rootSeen stays false and no
        // document is returned.
        if (!parser.rootSeen) {
            throw new SVGParseException("no svg root element");
        }
        // Rules are applied only now because a style element may follow the elements it styles;
        // applying them as elements open would miss those.
        parser.applyStyleSheet(svg.root);
        return svg;
    }

    /* ------------------------------------------------------------ document size */

    /**
     * The viewBox as left, top, right, bottom, or null when the document has none.
     */
    public RectF getDocumentViewBox() {
        // A copy, so changes made by the caller do not move the stored box.
        return viewBox == null ? null : new RectF(viewBox);
    }

    public void setDocumentViewBox(float minX, float minY, float width, float height) {
        // Converts the attribute's order into RectF's edges: 10, 20, 100, 50 gives left 10, top
        // 20, right 110, bottom 70.
        viewBox = new RectF(minX, minY, minX + width, minY + height);
    }

    /**
     * The declared width in pixels, or -1 when it is missing or a percentage.
     */
    public float getDocumentWidth() {
        // For example "2in" gives 192, "300" gives 300, and "50%" or an unreadable value gives -1.
        return absoluteLength(documentWidth);
    }

    public float getDocumentHeight() {
        return absoluteLength(documentHeight);
    }

    /**
     * Takes effect at the next renderToCanvas and in getDocumentWidth; a percentage is allowed
     * here.
     */
    public void setDocumentWidth(String width) {
        documentWidth = width;
    }

    public void setDocumentHeight(String height) {
        documentHeight = height;
    }

    private static float absoluteLength(String length) {
        // The percentage test comes first because parseLength with reference 0 would turn "50%"
        // into 0 instead of the -1 marker.
        if (length == null || length.trim().endsWith("%")) {
            return -1;
        }
        try {
            return parseLength(length, 0);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /* ------------------------------------------------------------ rendering */

    /**
     * Draws the document into viewPort. A percentage or missing document width or height takes
     * that share of the viewPort; the viewBox is then fitted into the document area as its
     * preserveAspectRatio says (centred and fitted by default).
     */
    public void renderToCanvas(SvgCanvas canvas, RectF viewPort) {
        // A percentage resolves against the viewport here: width "50%" in a 400 px viewport gives
        // 200, while "120" stays 120 whatever the viewport.
        float width = documentLength(documentWidth, viewPort.width());
        float height = documentLength(documentHeight, viewPort.height());
        // The area shares the viewport's top-left corner but may be smaller or larger than it;
        // nothing here clips to either.
        RectF area = new RectF(viewPort.left, viewPort.top, viewPort.left + width, viewPort.top + height);

        // The save and restore pair keeps the viewBox mapping from leaking into the caller's later
        // drawing.
        canvas.save();
        // A zero or negative viewBox size would divide by zero in fitViewBox, so then user units
        // map one to one onto canvas units, shifted to the area's corner.
        if (viewBox != null && viewBox.width() > 0 && viewBox.height() > 0) {
            canvas.concat(fitViewBox(viewBox, area, preserveAspectRatio));
        } else {
            canvas.translate(area.left, area.top);
        }
        // The root's parent style is black fill and no stroke, with full alpha and use depth 0.
        root.render(this, canvas, Style.defaults(), 1f, 0);
        canvas.restore();
    }

    /**
     * A missing or unreadable document length takes the whole reference.
     */
    private static float documentLength(String length, float reference) {
        // Unlike absoluteLength, a percentage resolves against reference here instead of being
        // refused.
        if (length == null) {
            return reference;
        }
        try {
            return parseLength(length, reference);
        } catch (NumberFormatException e) {
            return reference;
        }
    }

    /**
     * Builds the matrix that maps box coordinates into area. With box 0,0,100,50 and area
     * 0,0,300,300 the default meet gives sx 3, sy 6 and s 3; the leftover height is 300 − 150 =
     * 150, so ty is 75 and the box fills the width, centred vertically. With slice, s is 6, dx is
     * 300 − 600 = −300 and tx is −150, so the area is covered and the sides overflow.
     */
    static Matrix fitViewBox(RectF box, RectF area, String aspect) {
        Matrix m = new Matrix();
        float sx = area.width() / box.width();
        float sy = area.height() / box.height();
        String align = "xMidYMid";
        boolean slice = false;
        if (aspect != null) {
            String[] parts = aspect.trim().split("\\s+");
            // A leading "defer" is passed over; if the word after the alignment is "slice", the
            // box covers the area instead of fitting inside it.
            int i = parts[0].equals("defer") && parts.length > 1 ? 1 : 0;
            align = parts[i];
            slice = parts.length > i + 1 && parts[i + 1].equals("slice");
        }
        // With "none" each axis scales on its own, so the box stretches to fill the area exactly
        // and its aspect ratio may change.
        if (align.equals("none")) {
            m.setTranslate(-box.left, -box.top);
            m.postScale(sx, sy);
            m.postTranslate(area.left, area.top);
            return m;
        }
        // Meet takes the smaller scale so the whole box fits; slice takes the larger so the area
        // is filled and the box spills over.
        float s = slice ? Math.max(sx, sy) : Math.min(sx, sy);
        float dx = area.width() - box.width() * s;
        float dy = area.height() - box.height() * s;
        // The leftover space goes before the box by none, half or all of it: "xMaxYMin" puts tx at
        // area.left + dx and ty at area.top.
        float tx = area.left + (align.contains("xMid") ? dx / 2 : align.contains("xMax") ? dx : 0);
        float ty = area.top + (align.contains("YMid") ? dy / 2 : align.contains("YMax") ? dy : 0);
        // Each post call applies after the previous one, so the box's top-left corner first moves
        // to the origin, is scaled, and lands on (tx, ty).
        m.setTranslate(-box.left, -box.top);
        m.postScale(s, s);
        m.postTranslate(tx, ty);
        return m;
    }

    /**
     * Reference size for percentages of shape coordinates.
     */
    private float refWidth() {
        // Percentages in shape coordinates use the viewBox width, else the absolute document
        // width, else 0, which turns every percentage into 0. Parser calls this while reading
        // children, which works because the root's attributes are stored before any child is read.
        if (viewBox != null) return viewBox.width();
        float w = getDocumentWidth();
        return w > 0 ? w : 0;
    }

    /**
     * Same rule as refWidth, for heights.
     */
    private float refHeight() {
        if (viewBox != null) return viewBox.height();
        float h = getDocumentHeight();
        return h > 0 ? h : 0;
    }

    /* ------------------------------------------------------------ document tree */

    private abstract static class Node {
        /**
         * Registered in ids by readCommon when present, and matched by "#id" rules.
         */
        String id;
        /**
         * Element name without prefix; matched by element selectors.
         */
        String tag;
        /**
         * Empty rather than null so matches can loop over it without a check.
         */
        String[] classes = new String[0];
        /**
         * Null when the element has neither a transform attribute nor a nested-svg offset.
         */
        Matrix transform;
        /** presentation attributes, then style sheet rules, then the style attribute */
        Style specified = new Style();
        /**
         * The parsed style attribute, kept apart until applyStyleSheet puts it over the rules, so
         * it wins over both rules and presentation attributes.
         */
        Style inline;

        /**
         * Called by render once the style, alpha and transform are in place; depth counts use
         * hops.
         */
        abstract void draw(SVG svg, SvgCanvas canvas, Style style, float alpha, int depth);

        /**
         * Computes the element's style from its parent's, then draws it under its transform.
         * Opacity travels in the alpha argument rather than in Style, so it compounds down the
         * tree: a shape at opacity 0.5 in a group at 0.5 draws at 0.25.
         */
        final void render(SVG svg, SvgCanvas canvas, Style parent, float parentAlpha, int depth) {
            Style style = parent.inherit(specified);
            // display none returns before any transform or drawing, so the element and its whole
            // subtree are left out.
            if (!style.display) {
                return;
            }
            float alpha = parentAlpha * (specified.opacity != null ? specified.opacity : 1f);
            // Saving first confines this node's transform, and the translation Use.draw adds, to
            // the node and its descendants.
            canvas.save();
            if (transform != null) {
                canvas.concat(transform);
            }
            draw(svg, canvas, style, alpha, depth);
            canvas.restore();
        }
    }

    private static class Group extends Node {
        /**
         * Kept in document order and drawn in that order, so later children paint over earlier
         * ones.
         */
        final List<Node> children = new ArrayList<Node>();
        /** defs and symbol content is drawn only through use */
        boolean definitionsOnly;

        @Override
        void draw(SVG svg, SvgCanvas canvas, Style style, float alpha, int depth) {
            // Defs and symbol groups still get their style and transform computed by render, but
            // draw nothing here.
            if (!definitionsOnly) {
                renderChildren(svg, canvas, style, alpha, depth);
            }
        }

        /**
         * Separate from draw so Use can draw a symbol's content without going through the
         * definitionsOnly check.
         */
        void renderChildren(SVG svg, SvgCanvas canvas, Style style, float alpha, int depth) {
            for (Node child : children) {
                child.render(svg, canvas, style, alpha, depth);
            }
        }
    }

    private static class Shape extends Node {
        /**
         * Null when a path has no d or a basic shape has no size; such shapes draw nothing yet
         * stay in the tree so their id can be used.
         */
        Path path;

        @Override
        void draw(SVG svg, SvgCanvas canvas, Style style, float alpha, int depth) {
            if (!style.visible || path == null) {
                return;
            }
            // The fill rule is set on each draw because one path object may be drawn through
            // several use elements with different styles.
            path.setFillType(style.fillRule);
            // Fill goes first and stroke second, so the stroke sits on top. Each pass's alpha is
            // its own opacity times the inherited alpha: fill-opacity 0.5 inside a group at
            // opacity 0.5 gives 0.25.
            Paint fill = svg.buildPaint(style.fill, style, style.fillOpacity * alpha, path);
            if (fill != null) {
                fill.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, fill);
            }
            Paint stroke = svg.buildPaint(style.stroke, style, style.strokeOpacity * alpha, path);
            // A zero stroke width is skipped because Android draws a width of 0 as a one-pixel
            // hairline.
            if (stroke != null && style.strokeWidth > 0) {
                stroke.setStyle(Paint.Style.STROKE);
                stroke.setStrokeWidth(style.strokeWidth);
                stroke.setStrokeCap(style.strokeCap);
                stroke.setStrokeJoin(style.strokeJoin);
                stroke.setStrokeMiter(style.strokeMiter);
                canvas.drawPath(path, stroke);
            }
        }
    }

    private static class Text extends Node {
        /**
         * Only the first value of a list is used; see firstLength.
         */
        float x;
        float y;
        /**
         * Collects the characters of the text element and of every element inside it, such as
         * tspan.
         */
        final StringBuilder text = new StringBuilder();

        @Override
        void draw(SVG svg, SvgCanvas canvas, Style style, float alpha, int depth) {
            // Runs of whitespace collapse to one space and the ends are trimmed: "  Hello\n
            // world " draws as "Hello world".
            String content = text.toString().replaceAll("\\s+", " ").trim();
            if (!style.visible || content.length() == 0) {
                return;
            }
            // No path is passed, so a gradient in bounding-box units yields no paint and that pass
            // draws nothing.
            Paint fill = svg.buildPaint(style.fill, style, style.fillOpacity * alpha, null);
            if (fill != null) {
                fill.setStyle(Paint.Style.FILL);
                setupText(fill, style);
                // x and y place the baseline; text-anchor decides whether that point is the start,
                // middle or end of the text.
                canvas.drawText(content, x, y, fill);
            }
            Paint stroke = svg.buildPaint(style.stroke, style, style.strokeOpacity * alpha, null);
            if (stroke != null && style.strokeWidth > 0) {
                stroke.setStyle(Paint.Style.STROKE);
                stroke.setStrokeWidth(style.strokeWidth);
                setupText(stroke, style);
                canvas.drawText(content, x, y, stroke);
            }
        }

        private static void setupText(Paint paint, Style style) {
            paint.setTextSize(style.fontSize);
            paint.setTextAlign(style.textAnchor);
        }
    }

    private static class Use extends Node {
        /**
         * The id without '#', or null when the href is not a local fragment.
         */
        String href;
        float x;
        float y;

        @Override
        void draw(SVG svg, SvgCanvas canvas, Style style, float alpha, int depth) {
            // An unknown id, or an id naming a gradient, draws nothing, and so does any use
            // reached at depth 16, which ends a chain such as a group holding a use of that same
            // group.
            Object target = href == null ? null : svg.ids.get(href);
            if (!(target instanceof Node) || depth >= MAX_USE_DEPTH) {
                return;
            }
            // The offset is applied after the use's own transform, which render has already
            // applied, so x and y are measured in the transformed space.
            canvas.translate(x, y);
            Node node = (Node) target;
            // Any other target goes through render, so its own display, opacity and transform
            // apply, and a defs group named directly draws nothing because its draw checks
            // definitionsOnly. In the symbol branch only the symbol's style is taken in; its
            // transform and opacity are not applied.
            if (node instanceof Group && ((Group) node).definitionsOnly) {
                // A symbol is drawn in place of the use, with the use's style inherited.
                Style symbolStyle = style.inherit(node.specified);
                ((Group) node).renderChildren(svg, canvas, symbolStyle, alpha, depth + 1);
            } else {
                node.render(svg, canvas, style, alpha, depth + 1);
            }
        }
    }

    /**
     * Not a Node: it is never drawn, is reachable only through ids, and sits on the parser's stack
     * only to collect its stop children.
     */
    private static class Gradient {
        /**
         * Chooses how coords are read and which Shader applyGradient builds.
         */
        boolean linear;
        /**
         * Id of another gradient that supplies whatever this one leaves unset.
         */
        String href;
        /**
         * Null when gradientUnits is absent, so the value can come through href; true only for
         * userSpaceOnUse.
         */
        Boolean userSpace;
        Matrix transform;
        /**
         * The raw spreadMethod text; "reflect" and "repeat" are recognised, anything else pads.
         */
        String spread;
        /** x1, y1, x2, y2 for linear; cx, cy, r for radial; null when not given */
        Float[] coords = new Float[4];
        /**
         * Each entry is offset, colour held as a float, and opacity, in document order.
         */
        final List<float[]> stops = new ArrayList<float[]>();
    }

    /* ------------------------------------------------------------ paints */

    /**
     * A paint for the fill or stroke spec, or null when it paints nothing. bounds are taken from
     * path for gradients in object bounding box units.
     */
    Paint buildPaint(PaintSpec spec, Style style, float alpha, Path path) {
        // A fill or stroke of none, or an unreadable one stored as null, gives no paint and that
        // pass is skipped.
        if (spec == null || spec.none) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A url that names a gradient gives a gradient paint or, if the gradient is unusable, no
        // paint. Otherwise the colour after the url is used: "url(#g) red" paints red when g is
        // missing or is not a gradient, and a url with no fallback paints nothing.
        if (spec.url != null) {
            Object ref = ids.get(spec.url);
            if (ref instanceof Gradient) {
                return applyGradient(paint, (Gradient) ref, alpha, path) ? paint : null;
            }
            if (spec.fallback == null) {
                return null;
            }
            // currentColor resolves against the inherited color property, so fill="currentColor"
            // under a group with color="red" paints red.
            return colour(paint, spec.fallback.currentColor ? style.color : spec.fallback.color, alpha);
        }
        return colour(paint, spec.currentColor ? style.color : spec.color, alpha);
    }

    /**
     * setColor brings the colour's own alpha, which is then scaled: an opaque colour at alpha 0.5
     * gets round(127.5) = 128.
     */
    private static Paint colour(Paint paint, int color, float alpha) {
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * clamp01(alpha)));
        return paint;
    }

    /**
     * Puts a gradient shader or a single colour on paint and returns whether there is anything to
     * paint.
     */
    private boolean applyGradient(Paint paint, Gradient gradient, float alpha, Path path) {
        // Stops, units, transform and coordinates missing here are taken from the referenced
        // gradient.
        List<float[]> stops = gradient.stops;
        // Starts from the gradient's own values; coords is cloned so values filled in from the
        // chain do not change the stored gradient.
        Boolean userSpace = gradient.userSpace;
        Matrix transform = gradient.transform;
        String spread = gradient.spread;
        Float[] coords = gradient.coords.clone();
        Gradient current = gradient;
        // Walks the href chain for at most MAX_USE_DEPTH hops, stopping at the first id that is
        // not a gradient.
        for (int guard = 0; current.href != null && guard < MAX_USE_DEPTH; guard++) {
            Object ref = ids.get(current.href);
            if (!(ref instanceof Gradient)) break;
            current = (Gradient) ref;
            // Only values still unset are taken, so the nearest gradient that defines a value
            // wins. Stops come as a whole list from the first gradient that has any.
            if (stops.isEmpty()) stops = current.stops;
            if (userSpace == null) userSpace = current.userSpace;
            if (transform == null) transform = current.transform;
            if (spread == null) spread = current.spread;
            // Coordinates pass only between gradients of the same kind, because the slots mean x1,
            // y1, x2, y2 for one and cx, cy, r for the other.
            if (current.linear == gradient.linear) {
                for (int i = 0; i < coords.length; i++) {
                    if (coords[i] == null) coords[i] = current.coords[i];
                }
            }
        }
        // A gradient with no stops anywhere in its chain paints nothing.
        if (stops.isEmpty()) {
            return false;
        }
        int[] colors = new int[stops.size()];
        float[] positions = new float[stops.size()];
        float last = 0;
        // Offsets are clamped to 0..1 and never allowed to decrease: 0.2, 0.1, 1.5 become 0.2,
        // 0.2, 1. Each colour's alpha is its own alpha times stop opacity times the paint alpha:
        // an opaque stop at stop-opacity 0.5 under alpha 0.5 gets round(255 × 0.25) = 64.
        for (int i = 0; i < colors.length; i++) {
            float[] stop = stops.get(i);
            last = Math.max(last, clamp01(stop[0]));
            positions[i] = last;
            int c = (int) stop[1];
            colors[i] = Color.argb(Math.round(Color.alpha(c) * clamp01(stop[2] * alpha)), Color.red(c), Color.green(c), Color.blue(c));
        }
        // One stop paints a plain colour, as the gradient shaders need at least two colours.
        if (colors.length == 1) {
            paint.setColor(colors[0]);
            return true;
        }
        // Bounding-box units unless some gradient in the chain says userSpaceOnUse.
        boolean bbox = userSpace == null || !userSpace;
        // Mirror for reflect, repeat for repeat, and clamp, which extends the end colours, for
        // everything else.
        Shader.TileMode mode = "reflect".equals(spread) ? Shader.TileMode.MIRROR
                : "repeat".equals(spread) ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
        Shader shader;
        if (gradient.linear) {
            // The default vector runs from (0, 0) to (1, 0), left edge to right edge in
            // bounding-box units, or to refWidth in user space.
            shader = new LinearGradient(or(coords[0], 0), or(coords[1], 0), or(coords[2], bbox ? 1 : refWidth()), or(coords[3], 0),
                    colors, positions, mode);
        } else {
            // The default radius is 50%; in user space that is half the normalised diagonal, so a
            // 100 × 100 reference gives 0.5 × 141.42 / 1.414 = 50. A radius of zero or less paints
            // the last stop's colour.
            float r = or(coords[2], bbox ? 0.5f : 0.5f * (float) Math.hypot(refWidth(), refHeight()) / (float) Math.sqrt(2));
            if (r <= 0) {
                paint.setColor(colors[colors.length - 1]);
                return true;
            }
            // The default centre is 50%, 50%: (0.5, 0.5) in bounding-box units, the reference's
            // centre in user space.
            shader = new RadialGradient(or(coords[0], bbox ? 0.5f : refWidth() / 2), or(coords[1], bbox ? 0.5f : refHeight() / 2), r,
                    colors, positions, mode);
        }
        // A copy, so the concatenation below leaves the stored gradientTransform unchanged.
        Matrix local = transform != null ? new Matrix(transform) : new Matrix();
        // In bounding-box units the gradient lives in the unit square; after gradientTransform it
        // is scaled to the path's bounds and moved to their corner. With bounds 10, 20, 110, 70
        // the unit point (1, 0) lands at (110, 20). Text passes no path and gets no paint.
        if (bbox) {
            if (path == null) {
                return false;
            }
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Matrix toBounds = new Matrix();
            toBounds.setScale(bounds.width(), bounds.height());
            toBounds.postTranslate(bounds.left, bounds.top);
            local.postConcat(toBounds);
        }
        shader.setLocalMatrix(local);
        paint.setShader(shader);
        return true;
    }

    /**
     * Unboxes value when given; used for gradient coordinates still unset after the href walk.
     */
    private static float or(Float value, float fallback) {
        return value != null ? value : fallback;
    }

    /**
     * Limits alpha factors and stop offsets to 0..1, since parseOpacity does not.
     */
    private static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    /* ------------------------------------------------------------ style */

    private static class PaintSpec {
        /**
         * After parse, exactly one of none, currentColor, url and color carries the paint; a url
         * may add a fallback spec.
         */
        boolean none;
        boolean currentColor;
        int color;
        String url;
        PaintSpec fallback;

        /**
         * Returns null for an unreadable value, which Style stores as unspecified, so fill="bogus"
         * leaves the parent's fill in force.
         */
        static PaintSpec parse(String value) {
            value = value.trim();
            PaintSpec spec = new PaintSpec();
            // transparent is treated exactly like none.
            if (value.equals("none") || value.equals("transparent")) {
                spec.none = true;
            } else if (value.startsWith("url(")) {
                // Quotes and a leading '#' are stripped: "url('#grad') none" gives url grad with a
                // fallback of none. Text after the ')' is parsed as the fallback, and a fallback
                // that cannot be read is dropped.
                int end = value.indexOf(')');
                if (end < 0) return null;
                String ref = value.substring(4, end).trim().replace("'", "").replace("\"", "");
                spec.url = ref.startsWith("#") ? ref.substring(1) : ref;
                String rest = value.substring(end + 1).trim();
                spec.fallback = rest.length() > 0 ? parse(rest) : null;
            } else if (value.equals("currentColor")) {
                spec.currentColor = true;
            } else {
                Integer c = parseColor(value);
                if (c == null) return null;
                spec.color = c;
            }
            return spec;
        }
    }

    /**
     * Style properties; a null field means not specified. The computed style of an element is its
     * parent's computed style overridden by what the element specifies.
     */
    private static class Style {
        /**
         * Every field up to opacity is a specified value, null when not given; inherit reads them
         * from the element's own style.
         */
        PaintSpec fill;
        PaintSpec stroke;
        Float fillOpacityValue;
        Float strokeOpacityValue;
        Float strokeWidthValue;
        Float strokeMiterValue;
        Float fontSizeValue;
        Path.FillType fillRuleValue;
        Paint.Cap strokeCapValue;
        Paint.Join strokeJoinValue;
        Paint.Align textAnchorValue;
        /**
         * Set only from a readable color value; parseColor's null leaves it unspecified.
         */
        Integer colorValue;
        Boolean displayValue;
        Boolean visibleValue;
        /** not inherited: multiplies the alpha of everything drawn below */
        Float opacity;

        // computed values, filled by inherit
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        float strokeWidth = 1f;
        float strokeMiter = 4f;
        /**
         * Matches the 16 that set uses for font-size percentages and parseLength uses for em.
         */
        float fontSize = 16f;
        Path.FillType fillRule = Path.FillType.WINDING;
        Paint.Cap strokeCap = Paint.Cap.BUTT;
        Paint.Join strokeJoin = Paint.Join.MITER;
        Paint.Align textAnchor = Paint.Align.LEFT;
        /**
         * The colour currentColor resolves to when no ancestor sets color.
         */
        int color = Color.BLACK;
        boolean display = true;
        boolean visible = true;

        /**
         * The parent style of the root: black fill, no stroke, and the field defaults for
         * everything else.
         */
        static Style defaults() {
            Style s = new Style();
            s.fill = new PaintSpec();
            s.fill.color = Color.BLACK;
            s.stroke = new PaintSpec();
            s.stroke.none = true;
            return s;
        }

        /**
         * Called on the parent's computed style with the child's specified style, returning a new
         * computed style. Each property takes the child's value if given, else the parent's; fill
         * and stroke specs are shared, not copied. Opacity is not carried over, as render handles
         * it through alpha.
         */
        Style inherit(Style own) {
            Style s = new Style();
            s.fill = own.fill != null ? own.fill : fill;
            s.stroke = own.stroke != null ? own.stroke : stroke;
            s.fillOpacity = own.fillOpacityValue != null ? own.fillOpacityValue : fillOpacity;
            s.strokeOpacity = own.strokeOpacityValue != null ? own.strokeOpacityValue : strokeOpacity;
            s.strokeWidth = own.strokeWidthValue != null ? own.strokeWidthValue : strokeWidth;
            s.strokeMiter = own.strokeMiterValue != null ? own.strokeMiterValue : strokeMiter;
            s.fontSize = own.fontSizeValue != null ? own.fontSizeValue : fontSize;
            s.fillRule = own.fillRuleValue != null ? own.fillRuleValue : fillRule;
            s.strokeCap = own.strokeCapValue != null ? own.strokeCapValue : strokeCap;
            s.strokeJoin = own.strokeJoinValue != null ? own.strokeJoinValue : strokeJoin;
            s.textAnchor = own.textAnchorValue != null ? own.textAnchorValue : textAnchor;
            s.color = own.colorValue != null ? own.colorValue : color;
            s.visible = own.visibleValue != null ? own.visibleValue : visible;
            // display does not inherit: it is true unless this element itself says none, since
            // render already stops at a hidden ancestor.
            s.display = own.displayValue == null || own.displayValue;
            return s;
        }

        /**
         * Copies every property other specifies over this one.
         */
        void override(Style other) {
            // Used by applyStyleSheet; each later call wins, so rules apply in document order and
            // the style attribute last.
            if (other.fill != null) fill = other.fill;
            if (other.stroke != null) stroke = other.stroke;
            if (other.fillOpacityValue != null) fillOpacityValue = other.fillOpacityValue;
            if (other.strokeOpacityValue != null) strokeOpacityValue = other.strokeOpacityValue;
            if (other.strokeWidthValue != null) strokeWidthValue = other.strokeWidthValue;
            if (other.strokeMiterValue != null) strokeMiterValue = other.strokeMiterValue;
            if (other.fontSizeValue != null) fontSizeValue = other.fontSizeValue;
            if (other.fillRuleValue != null) fillRuleValue = other.fillRuleValue;
            if (other.strokeCapValue != null) strokeCapValue = other.strokeCapValue;
            if (other.strokeJoinValue != null) strokeJoinValue = other.strokeJoinValue;
            if (other.textAnchorValue != null) textAnchorValue = other.textAnchorValue;
            if (other.colorValue != null) colorValue = other.colorValue;
            if (other.displayValue != null) displayValue = other.displayValue;
            if (other.visibleValue != null) visibleValue = other.visibleValue;
            if (other.opacity != null) opacity = other.opacity;
        }

        /**
         * Sets one property from its attribute or CSS form; unknown names and values are ignored.
         */
        void set(String name, String value) {
            // Also receives every plain attribute from readCommon, such as x, width or d, which
            // match no name here and are ignored. An empty value or inherit leaves the property
            // unspecified, so the parent's value shows through.
            value = value.trim();
            if (value.length() == 0 || value.equals("inherit")) {
                return;
            }
            // A number that cannot be read throws NumberFormatException, caught below, so only the
            // property being set stays unspecified and the others are kept.
            try {
                // stroke-width percentages resolve against 0, so "5%" gives 0 and no stroke is
                // drawn, while font-size percentages use 16: "150%" gives 24. fill-rule,
                // stroke-linecap, stroke-linejoin and text-anchor fall back to nonzero, butt,
                // miter and start for unknown values. Any display other than none shows the
                // element; visibility counts as visible only for "visible", and since it inherits,
                // a child can make itself visible again.
                if (name.equals("fill")) fill = PaintSpec.parse(value);
                else if (name.equals("stroke")) stroke = PaintSpec.parse(value);
                else if (name.equals("fill-opacity")) fillOpacityValue = parseOpacity(value);
                else if (name.equals("stroke-opacity")) strokeOpacityValue = parseOpacity(value);
                else if (name.equals("opacity")) opacity = parseOpacity(value);
                else if (name.equals("stroke-width")) strokeWidthValue = parseLength(value, 0);
                else if (name.equals("stroke-miterlimit")) strokeMiterValue = Float.parseFloat(value);
                else if (name.equals("font-size")) fontSizeValue = parseLength(value, 16f);
                else if (name.equals("fill-rule")) fillRuleValue = value.equals("evenodd") ? Path.FillType.EVEN_ODD : Path.FillType.WINDING;
                else if (name.equals("stroke-linecap")) strokeCapValue = value.equals("round") ? Paint.Cap.ROUND : value.equals("square") ? Paint.Cap.SQUARE : Paint.Cap.BUTT;
                else if (name.equals("stroke-linejoin")) strokeJoinValue = value.equals("round") ? Paint.Join.ROUND : value.equals("bevel") ? Paint.Join.BEVEL : Paint.Join.MITER;
                else if (name.equals("text-anchor")) textAnchorValue = value.equals("middle") ? Paint.Align.CENTER : value.equals("end") ? Paint.Align.RIGHT : Paint.Align.LEFT;
                else if (name.equals("color")) colorValue = parseColor(value);
                else if (name.equals("display")) displayValue = !value.equals("none");
                else if (name.equals("visibility")) visibleValue = value.equals("visible");
            } catch (NumberFormatException ignore) {
                // an unreadable value leaves the property unspecified
            }
        }

        /**
         * Splits on ';' and each declaration at its first ':', so "fill:red; stroke : blue" sets
         * fill red and stroke blue. Entries with no name before a colon are skipped.
         */
        void setDeclarations(String declarations) {
            for (String declaration : declarations.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    set(declaration.substring(0, colon).trim(), declaration.substring(colon + 1));
                }
            }
        }
    }

    /**
     * "50%" gives 0.5 and "0.3" gives 0.3; values are not clamped here but later, through clamp01.
     */
    private static float parseOpacity(String value) {
        return value.endsWith("%") ? Float.parseFloat(value.substring(0, value.length() - 1)) / 100f : Float.parseFloat(value);
    }

    /* ------------------------------------------------------------ values */

    /**
     * Parses a length with an optional unit; a percentage is that share of reference.
     */
    static float parseLength(String value, float reference) {
        // A unit is read from the last two characters when the last one is a letter: "12pt" is 16,
        // "2in" 192, "1em" 16, and "5%" of 200 is 10. An unknown two-letter suffix stays in the
        // number, so parsing throws NumberFormatException, which callers treat as unreadable.
        value = value.trim();
        float factor = 1f;
        String number = value;
        if (value.endsWith("%")) {
            return Float.parseFloat(value.substring(0, value.length() - 1)) * reference / 100f;
        } else if (value.length() > 2 && Character.isLetter(value.charAt(value.length() - 1))) {
            String unit = value.substring(value.length() - 2);
            number = value.substring(0, value.length() - 2);
            // em counts as 16 px and ex as 8, whatever the font size.
            if (unit.equals("px")) factor = 1f;
            else if (unit.equals("pt")) factor = DPI / 72f;
            else if (unit.equals("pc")) factor = DPI / 6f;
            else if (unit.equals("mm")) factor = DPI / 25.4f;
            else if (unit.equals("cm")) factor = DPI / 2.54f;
            else if (unit.equals("in")) factor = DPI;
            else if (unit.equals("em")) factor = 16f;
            else if (unit.equals("ex")) factor = 8f;
            else number = value;
        }
        return Float.parseFloat(number.trim()) * factor;
    }

    /**
     * Returns an ARGB colour, or null when the value cannot be read. Three-digit hex doubles each
     * digit, so "#abc" becomes "#aabbcc"; other lengths give null. rgb and rgba take numbers or
     * percentages per channel: rgb(100%, 0, 50%) gives 255, 0, 128, and a fourth value sets alpha,
     * 0.5 giving 128. Anything else goes lowercased to Color.parseColor, whose exception for an
     * unknown name ends as null.
     */
    static Integer parseColor(String value) {
        value = value.trim();
        try {
            if (value.startsWith("#")) {
                String hex = value.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                if (hex.length() != 6) return null;
                return 0xFF000000 | Integer.parseInt(hex, 16);
            }
            if (value.startsWith("rgb")) {
                // A malformed value throws an index or number exception, which the catch below
                // turns into null.
                String inner = value.substring(value.indexOf('(') + 1, value.lastIndexOf(')'));
                String[] parts = inner.split("[,\\s]+");
                int[] c = new int[3];
                for (int i = 0; i < 3; i++) {
                    String p = parts[i].trim();
                    float v = p.endsWith("%") ? Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f : Float.parseFloat(p);
                    c[i] = Math.max(0, Math.min(255, Math.round(v)));
                }
                int a = parts.length > 3 ? Math.round(clamp01(parseOpacity(parts[3].trim())) * 255) : 255;
                return Color.argb(a, c[0], c[1], c[2]);
            }
            return Color.parseColor(value.toLowerCase(Locale.US));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Applies the transform list in order, as SVG does: the first function is the outermost.
     */
    static Matrix parseTransform(String value) {
        // Each function's matrix is pre-concatenated, so for "translate(10,0) scale(2)" the point
        // x = 1 is first scaled to 2 and then moved to 12. An unknown function, or one with too
        // few numbers, adds the identity and has no effect; text after the last ')' is ignored.
        Matrix result = new Matrix();
        int pos = 0;
        while (true) {
            int open = value.indexOf('(', pos);
            int close = value.indexOf(')', open + 1);
            if (open < 0 || close < 0) break;
            // Commas between functions are removed, with the surrounding spaces, before the name
            // is compared.
            String name = value.substring(pos, open).replace(",", " ").trim();
            float[] a = new NumberScanner(value.substring(open + 1, close)).all();
            Matrix m = new Matrix();
            if (name.equals("matrix") && a.length >= 6) {
                // SVG lists matrix(a b c d e f) column by column; Android's setValues wants rows,
                // giving a c e / b d f / 0 0 1.
                m.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
            } else if (name.equals("translate") && a.length >= 1) {
                m.setTranslate(a[0], a.length > 1 ? a[1] : 0);
            } else if (name.equals("scale") && a.length >= 1) {
                m.setScale(a[0], a.length > 1 ? a[1] : a[0]);
            } else if (name.equals("rotate") && a.length >= 1) {
                // With three numbers the rotation turns about the point (a[1], a[2]) instead of
                // the origin.
                if (a.length >= 3) m.setRotate(a[0], a[1], a[2]);
                else m.setRotate(a[0]);
            } else if (name.equals("skewX") && a.length >= 1) {
                // Skew angles are in degrees and become the tangent that setSkew expects:
                // skewX(45) gives a factor of 1.
                m.setSkew((float) Math.tan(Math.toRadians(a[0])), 0);
            } else if (name.equals("skewY") && a.length >= 1) {
                m.setSkew(0, (float) Math.tan(Math.toRadians(a[0])));
            }
            result.preConcat(m);
            pos = close + 1;
        }
        return result;
    }

    /**
     * Reads numbers (and arc flags) from path data, point lists and transform arguments, where
     * separators may be commas, spaces, or nothing before a sign or a second decimal point.
     */
    private static class NumberScanner {
        /**
         * One scanner walks one string; pos is shared by all methods, each of which skips
         * separators first.
         */
        private final String s;
        private int pos;

        NumberScanner(String s) {
            this.s = s;
        }

        void skipSeparators() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == ',' || Character.isWhitespace(c)) pos++;
                else break;
            }
        }

        /**
         * Looks only at the next character, so a lone sign or dot counts as a number and next then
         * throws.
         */
        boolean hasNumber() {
            skipSeparators();
            if (pos >= s.length()) return false;
            char c = s.charAt(pos);
            return (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.';
        }

        /**
         * Reads a sign, digits with at most one dot, and an optional exponent. "10-5" gives 10
         * then −5, and "1.5.5" gives 1.5 then .5. "2e3" gives 2000, but in "2em" the e has no
         * digits, so pos returns to the mark, 2 is read and "em" is left for the caller.
         */
        float next() {
            skipSeparators();
            int start = pos;
            if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) pos++;
            boolean dot = false;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c >= '0' && c <= '9') {
                    pos++;
                } else if (c == '.' && !dot) {
                    dot = true;
                    pos++;
                } else {
                    break;
                }
            }
            if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                int mark = pos;
                pos++;
                if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) pos++;
                int digits = pos;
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) pos++;
                if (pos == digits) pos = mark;
            }
            // Nothing consumed means no number here; parsePathData catches this to end the path.
            if (pos == start) {
                throw new NumberFormatException("number expected at " + start + " in " + s);
            }
            return Float.parseFloat(s.substring(start, pos));
        }

        /**
         * Arc flags are single digits that may run into the next number.
         */
        boolean flag() {
            // A '1' means true and any other character false. Compact data such as "A5 5 0 1010
            // 10" reads large 1, sweep 0, then 10 and 10.
            skipSeparators();
            if (pos >= s.length()) throw new NumberFormatException("flag expected in " + s);
            return s.charAt(pos++) == '1';
        }

        /**
         * Returns the next character whatever it is, or 0 at the end.
         */
        char command() {
            skipSeparators();
            return pos < s.length() ? s.charAt(pos++) : 0;
        }

        boolean atEnd() {
            skipSeparators();
            return pos >= s.length();
        }

        /**
         * Reads numbers until the next character cannot begin one: "1,2 3x" gives 1, 2, 3.
         */
        float[] all() {
            List<Float> values = new ArrayList<Float>();
            while (hasNumber()) values.add(next());
            float[] result = new float[values.size()];
            for (int i = 0; i < result.length; i++) result[i] = values.get(i);
            return result;
        }
    }

    /**
     * Builds a path from SVG path data. A malformed tail ends the path where the error is, as
     * renderers do.
     */
    static Path parsePathData(String d) {
        // x, y is the current point; startX, startY the start of the subpath that Z returns to;
        // ctrlX, ctrlY the last control point that S and T reflect; last the previous command,
        // upper-cased, which decides whether reflection applies.
        Path path = new Path();
        NumberScanner in = new NumberScanner(d);
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char cmd = 0;
        char last = 0;
        try {
            while (!in.atEnd()) {
                // A command letter starts a new command; a number repeats the previous one, with M
                // and m turning into L and l, so "M0 0 10 10" moves to 0,0 and draws a line to
                // 10,10. Data that starts with a number ends at once with an empty path.
                if (!in.hasNumber()) {
                    cmd = in.command();
                } else if (cmd == 'M') {
                    cmd = 'L';
                } else if (cmd == 'm') {
                    cmd = 'l';
                } else if (cmd == 0) {
                    break;
                }
                boolean rel = Character.isLowerCase(cmd);
                // Relative commands measure from the current point; for arcs only the endpoint is
                // offset, not the radii or rotation.
                float ox = rel ? x : 0, oy = rel ? y : 0;
                switch (Character.toUpperCase(cmd)) {
                    case 'M':
                        x = ox + in.next();
                        y = oy + in.next();
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        break;
                    case 'L':
                        x = ox + in.next();
                        y = oy + in.next();
                        path.lineTo(x, y);
                        break;
                    // H keeps y and V keeps x.
                    case 'H':
                        x = ox + in.next();
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + in.next();
                        path.lineTo(x, y);
                        break;
                    case 'C': {
                        float x1 = ox + in.next(), y1 = oy + in.next();
                        ctrlX = ox + in.next();
                        ctrlY = oy + in.next();
                        x = ox + in.next();
                        y = oy + in.next();
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'S': {
                        // After C or S the first control point mirrors the previous second one
                        // about the current point: control (8, 2) and current point (10, 0) give
                        // (12, −2). After any other command it is the current point.
                        boolean smooth = last == 'C' || last == 'S';
                        float x1 = smooth ? 2 * x - ctrlX : x, y1 = smooth ? 2 * y - ctrlY : y;
                        ctrlX = ox + in.next();
                        ctrlY = oy + in.next();
                        x = ox + in.next();
                        y = oy + in.next();
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'Q':
                        ctrlX = ox + in.next();
                        ctrlY = oy + in.next();
                        x = ox + in.next();
                        y = oy + in.next();
                        path.quadTo(ctrlX, ctrlY, x, y);
                        break;
                    case 'T': {
                        // T mirrors the previous Q or T control point the same way; the new
                        // control point is stored for a following T.
                        boolean smooth = last == 'Q' || last == 'T';
                        ctrlX = smooth ? 2 * x - ctrlX : x;
                        ctrlY = smooth ? 2 * y - ctrlY : y;
                        x = ox + in.next();
                        y = oy + in.next();
                        path.quadTo(ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'A': {
                        // Radii and rotation are read as given even for a lower-case a.
                        float rx = in.next(), ry = in.next(), angle = in.next();
                        boolean large = in.flag(), sweep = in.flag();
                        float ex = ox + in.next(), ey = oy + in.next();
                        arcTo(path, x, y, rx, ry, angle, large, sweep, ex, ey);
                        x = ex;
                        y = ey;
                        break;
                    }
                    case 'Z':
                        path.close();
                        // The current point returns to the subpath start, so a following relative
                        // command measures from there.
                        x = startX;
                        y = startY;
                        // numbers may not follow a close without a new command
                        cmd = 0;
                        break;
                    // An unknown letter ends the path at that point.
                    default:
                        return path;
                }
                // After Z cmd is 0, so last is 0 and an S or T that follows does not reflect.
                last = Character.toUpperCase(cmd);
            }
        } catch (NumberFormatException e) {
            // keep what was read before the error
        }
        return path;
    }

    /**
     * Appends an elliptical arc from (x0, y0) to (x, y) as cubic Béziers (endpoint to centre
     * parameterisation of the SVG specification, appendix F.6).
     */
    static void arcTo(Path path, float x0, float y0, float rx, float ry, float angle, boolean largeArc, boolean sweep, float x, float y) {
        // Identical endpoints draw nothing.
        if (x0 == x && y0 == y) {
            return;
        }
        // A zero radius turns the arc into a straight line to the endpoint.
        if (rx == 0 || ry == 0) {
            path.lineTo(x, y);
            return;
        }
        // The signs of the radii are dropped.
        double rxd = Math.abs(rx), ryd = Math.abs(ry);
        double phi = Math.toRadians(angle % 360);
        double cos = Math.cos(phi), sin = Math.sin(phi);
        // x1p, y1p is the start point in a frame centred on the chord's midpoint and turned by the
        // arc's rotation.
        double dx2 = (x0 - x) / 2.0, dy2 = (y0 - y) / 2.0;
        double x1p = cos * dx2 + sin * dy2;
        double y1p = -sin * dx2 + cos * dy2;
        double lambda = (x1p * x1p) / (rxd * rxd) + (y1p * y1p) / (ryd * ryd);
        // Radii too small to span the endpoints are scaled up by √lambda until the ellipse just
        // fits. From (0, 0) to (10, 0) with both radii 2: x1p is −5, lambda is 25 / 4 = 6.25 and
        // the scale 2.5, so the radii become 5 and the centre falls on the midpoint (5, 0).
        if (lambda > 1) {
            double scale = Math.sqrt(lambda);
            rxd *= scale;
            ryd *= scale;
        }
        double rx2 = rxd * rxd, ry2 = ryd * ryd;
        double num = rx2 * ry2 - rx2 * y1p * y1p - ry2 * x1p * x1p;
        double den = rx2 * y1p * y1p + ry2 * x1p * x1p;
        // Of the two possible centres, the sign picks the one that gives the requested large-arc
        // and sweep combination; the max keeps a slightly negative ratio from rounding, after the
        // radii were scaled, out of the square root.
        double coef = (largeArc == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
        double cxp = coef * (rxd * y1p / ryd);
        double cyp = coef * -(ryd * x1p / rxd);
        double cx = cos * cxp - sin * cyp + (x0 + x) / 2.0;
        double cy = sin * cxp + cos * cyp + (y0 + y) / 2.0;
        double ux = (x1p - cxp) / rxd, uy = (y1p - cyp) / ryd;
        double vx = (-x1p - cxp) / rxd, vy = (-y1p - cyp) / ryd;
        // theta is the start angle and delta the swept angle on the unit circle; delta is then
        // made negative when sweep is off and positive when it is on. In the example above the
        // start is a half turn away and, without sweep, delta is −π.
        double theta = Math.atan2(uy, ux);
        double delta = Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
        if (!sweep && delta > 0) delta -= 2 * Math.PI;
        else if (sweep && delta < 0) delta += 2 * Math.PI;

        // The arc is cut into pieces of at most a quarter turn; the small epsilon keeps an exact
        // quarter turn, blurred by rounding, from adding an extra piece. The half turn above
        // becomes 2 pieces.
        int segments = Math.max(1, (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-9));
        double step = delta / segments;
        // t is the control handle length for a unit-circle arc of angle step; for a quarter turn
        // it is about 0.5523.
        double t = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < segments; i++) {
            double a1 = theta + i * step, a2 = a1 + step;
            double c1 = Math.cos(a1), s1 = Math.sin(a1), c2 = Math.cos(a2), s2 = Math.sin(a2);
            // The control points lie along the tangents at a1 and a2 on the unit circle; cubicTo
            // below scales them by the radii, turns them by the rotation and moves them to the
            // centre.
            double p1x = c1 - t * s1, p1y = s1 + t * c1;
            double p2x = c2 + t * s2, p2y = s2 - t * c2;
            float ex, ey;
            // The last piece ends exactly on (x, y) so rounding leaves no gap before the next
            // command.
            if (i == segments - 1) {
                ex = x;
                ey = y;
            } else {
                ex = (float) (cx + rxd * c2 * cos - ryd * s2 * sin);
                ey = (float) (cy + rxd * c2 * sin + ryd * s2 * cos);
            }
            path.cubicTo((float) (cx + rxd * p1x * cos - ryd * p1y * sin), (float) (cy + rxd * p1x * sin + ryd * p1y * cos),
                    (float) (cx + rxd * p2x * cos - ryd * p2y * sin), (float) (cy + rxd * p2x * sin + ryd * p2y * cos),
                    ex, ey);
        }
    }

    /* ------------------------------------------------------------ parser */

    private static class Parser extends DefaultHandler {
        private final SVG svg;
        /**
         * Set by the first element if it is svg; getFromString rejects the document when it stays
         * false.
         */
        boolean rootSeen;
        /** open elements: a Node, a Gradient, or the marker for anything else */
        private final Deque<Object> open = new ArrayDeque<Object>();
        /**
         * A shared marker compared by identity, pushed for elements that make no node so each end
         * tag still has one entry to pop.
         */
        private static final Object OTHER = new Object();
        /**
         * Counts nested elements inside a skipped one; while above 0 all events are ignored, and
         * it returns to 0 at the skipped element's own end tag.
         */
        private int skipDepth;
        /**
         * Non-null only between a style element's start and end tags.
         */
        private StringBuilder styleText;
        /**
         * The open text element; while set, characters and child elements go to it.
         */
        private Text text;
        /**
         * Each entry is a simple selector and its declaration text, in document order across all
         * style elements.
         */
        private final List<String[]> rules = new ArrayList<String[]>();

        Parser(SVG svg) {
            this.svg = svg;
        }

        /**
         * Pushes one stack entry for every element not skipped; the entry on top decides whether a
         * child becomes a node, a gradient stop, or only text for the open text element.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            // Inside a skipped subtree only the nesting is counted.
            if (skipDepth > 0) {
                skipDepth++;
                return;
            }
            // Strips any prefix: "svg:rect" gives "rect", and a name without a colon stays whole
            // since indexOf returns −1.
            String tag = qName.substring(qName.indexOf(':') + 1);
            if (!rootSeen) {
                // A root that is not svg is skipped with everything inside it, leaving rootSeen
                // false.
                if (!tag.equals("svg")) {
                    skipDepth = 1;
                    return;
                }
                rootSeen = true;
                // Root size and viewBox are stored before any child is read, so refWidth and
                // refHeight already use them for children's percentages. The viewBox takes exactly
                // four numbers, such as "0 0 100 50" or "0,0,100,50".
                svg.documentWidth = attrs.getValue("width");
                svg.documentHeight = attrs.getValue("height");
                String box = attrs.getValue("viewBox");
                if (box != null) {
                    float[] v = new NumberScanner(box).all();
                    if (v.length == 4) svg.setDocumentViewBox(v[0], v[1], v[2], v[3]);
                }
                svg.preserveAspectRatio = attrs.getValue("preserveAspectRatio");
                readCommon(svg.root, tag, attrs);
                open.push(svg.root);
                return;
            }

            Object top = open.peek();
            // Inside a gradient only stop elements count; each child still gets an OTHER entry so
            // end tags stay balanced.
            if (top instanceof Gradient) {
                if (tag.equals("stop")) {
                    addStop((Gradient) top, attrs);
                }
                open.push(OTHER);
                return;
            }
            if (text != null) {
                // tspan and similar children only add their characters to the text
                open.push(OTHER);
                return;
            }

            Node node = null;
            // a and switch are plain groups whose children are all drawn.
            if (tag.equals("g") || tag.equals("a") || tag.equals("switch") || tag.equals("svg")
                    || tag.equals("defs") || tag.equals("symbol")) {
                Group group = new Group();
                // The flag is set by tag name; content below is still parsed into nodes and id
                // entries.
                group.definitionsOnly = tag.equals("defs") || tag.equals("symbol");
                if (tag.equals("svg")) {
                    // a nested document is placed at its x, y
                    Matrix m = new Matrix();
                    // Only x and y of a nested svg are read, as a translation resolved against the
                    // root's reference size.
                    m.setTranslate(length(attrs, "x", svg.refWidth()), length(attrs, "y", svg.refHeight()));
                    group.transform = m;
                }
                node = group;
            } else if (tag.equals("path")) {
                Shape shape = new Shape();
                String d = attrs.getValue("d");
                // A path without d keeps its node, with nothing to draw.
                shape.path = d == null ? null : parsePathData(d);
                node = shape;
            } else if (tag.equals("rect") || tag.equals("circle") || tag.equals("ellipse") || tag.equals("line")
                    || tag.equals("polyline") || tag.equals("polygon")) {
                Shape shape = new Shape();
                shape.path = basicShape(tag, attrs);
                node = shape;
            } else if (tag.equals("text")) {
                text = new Text();
                // The baseline start; percentages use the reference width and height.
                text.x = firstLength(attrs, "x", svg.refWidth());
                text.y = firstLength(attrs, "y", svg.refHeight());
                node = text;
            } else if (tag.equals("use")) {
                Use use = new Use();
                String href = attrs.getValue("xlink:href");
                if (href == null) href = attrs.getValue("href");
                // xlink:href is tried before href; only a local "#name" is kept, so "#logo"
                // becomes "logo" and anything else leaves null, which draws nothing.
                use.href = href != null && href.startsWith("#") ? href.substring(1) : null;
                use.x = length(attrs, "x", svg.refWidth());
                use.y = length(attrs, "y", svg.refHeight());
                node = use;
            } else if (tag.equals("linearGradient") || tag.equals("radialGradient")) {
                // Gradients join no group; they are found only through ids when a paint names
                // them.
                Gradient gradient = readGradient(tag.equals("linearGradient"), attrs);
                open.push(gradient);
                return;
            } else if (tag.equals("style")) {
                // The text is collected by characters and turned into rules at the end tag.
                styleText = new StringBuilder();
                open.push(OTHER);
                return;
            } else {
                // clipPath, mask, pattern, marker, filter, metadata, title, desc, image, ...
                skipDepth = 1;
                return;
            }

            // readCommon runs before the node is attached. The parent is the innermost open group,
            // so an element nested inside a shape joins the shape's group.
            readCommon(node, tag, attrs);
            parentGroup().children.add(node);
            open.push(node);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (skipDepth > 0) {
                skipDepth--;
                return;
            }
            // Pops the entry pushed by the matching startElement; every start that was not skipped
            // pushed exactly one.
            Object closed = open.pop();
            // Closing the text element lets later characters and elements be handled normally
            // again.
            if (closed == text) {
                text = null;
            }
            // Only the end of the style element itself turns the collected text into rules.
            if (styleText != null && closed == OTHER && qName.substring(qName.indexOf(':') + 1).equals("style")) {
                parseStyleSheet(styleText.toString());
                styleText = null;
            }
        }

        /**
         * SAX may deliver one run of text in several calls, so it is appended. Text inside skipped
         * elements such as title is dropped.
         */
        @Override
        public void characters(char[] ch, int start, int length) {
            if (skipDepth > 0) {
                return;
            }
            if (styleText != null) {
                styleText.append(ch, start, length);
            } else if (text != null) {
                text.text.append(ch, start, length);
            }
        }

        /**
         * ArrayDeque iterates from the most recent push, so the first group found is the
         * innermost.
         */
        private Group parentGroup() {
            for (Object o : open) {
                if (o instanceof Group) return (Group) o;
            }
            return svg.root;
        }

        private void readCommon(Node node, String tag, Attributes attrs) {
            node.tag = tag;
            node.id = attrs.getValue("id");
            if (node.id != null) {
                // A later element with the same id replaces this entry.
                svg.ids.put(node.id, node);
            }
            String cls = attrs.getValue("class");
            if (cls != null && cls.trim().length() > 0) {
                node.classes = cls.trim().split("\\s+");
            }
            String transform = attrs.getValue("transform");
            if (transform != null) {
                // For a nested svg the x, y translation already in node.transform goes inside the
                // transform attribute: x = 10 with transform="scale(2)" places the nested origin
                // at 20.
                Matrix m = parseTransform(transform);
                if (node.transform != null) m.preConcat(node.transform);
                node.transform = m;
            }
            // Every attribute except style goes through Style.set as a presentation attribute, so
            // fill="red" counts while names like x or d are ignored there.
            for (int i = 0; i < attrs.getLength(); i++) {
                String name = attrs.getQName(i);
                if (!name.equals("style")) {
                    node.specified.set(name, attrs.getValue(i));
                }
            }
            // Parsed now but applied in applyStyleSheet, so it overrides both the rules and the
            // presentation attributes.
            String style = attrs.getValue("style");
            if (style != null) {
                node.inline = new Style();
                node.inline.setDeclarations(style);
            }
        }

        /**
         * Missing or unreadable attributes count as 0. Percentages use the reference width for
         * x-like values, the height for y-like values, and for a circle radius the diagonal
         * divided by √2, which is 100 for a 100 × 100 reference.
         */
        private Path basicShape(String tag, Attributes attrs) {
            float w = svg.refWidth(), h = svg.refHeight();
            float diag = (float) (Math.hypot(w, h) / Math.sqrt(2));
            Path path = new Path();
            if (tag.equals("rect")) {
                float x = length(attrs, "x", w), y = length(attrs, "y", h);
                float width = length(attrs, "width", w), height = length(attrs, "height", h);
                // Zero or negative width or height gives no path, so the rect draws nothing.
                if (width <= 0 || height <= 0) return null;
                String rxs = attrs.getValue("rx"), rys = attrs.getValue("ry");
                // When only one corner radius is given the other copies it: rx="5" alone rounds
                // both axes by 5. Each is capped at half the matching side.
                float rx = rxs != null ? length(attrs, "rx", w) : (rys != null ? length(attrs, "ry", h) : 0);
                float ry = rys != null ? length(attrs, "ry", h) : rx;
                RectF rect = new RectF(x, y, x + width, y + height);
                if (rx > 0 && ry > 0) {
                    path.addRoundRect(rect, Math.min(rx, width / 2), Math.min(ry, height / 2), Path.Direction.CW);
                } else {
                    path.addRect(rect, Path.Direction.CW);
                }
            } else if (tag.equals("circle")) {
                float r = length(attrs, "r", diag);
                if (r <= 0) return null;
                path.addCircle(length(attrs, "cx", w), length(attrs, "cy", h), r, Path.Direction.CW);
            } else if (tag.equals("ellipse")) {
                float cx = length(attrs, "cx", w), cy = length(attrs, "cy", h);
                float rx = length(attrs, "rx", w), ry = length(attrs, "ry", h);
                if (rx <= 0 || ry <= 0) return null;
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
            } else if (tag.equals("line")) {
                // A line encloses no area, so only its stroke shows.
                path.moveTo(length(attrs, "x1", w), length(attrs, "y1", h));
                path.lineTo(length(attrs, "x2", w), length(attrs, "y2", h));
            } else {
                // Numbers pair into points and a trailing odd number is dropped; fewer than two
                // numbers give no path. Only polygon is closed.
                String points = attrs.getValue("points");
                float[] p = points == null ? new float[0] : new NumberScanner(points).all();
                if (p.length < 2) return null;
                path.moveTo(p[0], p[1]);
                for (int i = 2; i + 1 < p.length; i += 2) {
                    path.lineTo(p[i], p[i + 1]);
                }
                if (tag.equals("polygon")) path.close();
            }
            return path;
        }

        /**
         * Registers the gradient by id and reads href, units, transform, spread and coordinates.
         * Percentages are resolved with this element's own gradientUnits: "50%" is 0.5 in
         * bounding-box units or half the reference size in user space. Slots not given stay null
         * so the href chain or a default can fill them.
         */
        private Gradient readGradient(boolean linear, Attributes attrs) {
            Gradient gradient = new Gradient();
            gradient.linear = linear;
            String id = attrs.getValue("id");
            if (id != null) svg.ids.put(id, gradient);
            String href = attrs.getValue("xlink:href");
            if (href == null) href = attrs.getValue("href");
            gradient.href = href != null && href.startsWith("#") ? href.substring(1) : null;
            String units = attrs.getValue("gradientUnits");
            if (units != null) gradient.userSpace = units.equals("userSpaceOnUse");
            String transform = attrs.getValue("gradientTransform");
            if (transform != null) gradient.transform = parseTransform(transform);
            gradient.spread = attrs.getValue("spreadMethod");
            boolean bbox = gradient.userSpace == null || !gradient.userSpace;
            // A radial gradient uses three slots; the null name leaves the fourth unset.
            String[] names = linear ? new String[]{"x1", "y1", "x2", "y2"} : new String[]{"cx", "cy", "r", null};
            // References per slot in user space: width, height, then width for x2 or the
            // normalised diagonal for r, then height.
            float[] refs = {svg.refWidth(), svg.refHeight(), linear ? svg.refWidth() : (float) (Math.hypot(svg.refWidth(), svg.refHeight()) / Math.sqrt(2)), svg.refHeight()};
            for (int i = 0; i < 4; i++) {
                String v = names[i] == null ? null : attrs.getValue(names[i]);
                if (v != null) {
                    try {
                        gradient.coords[i] = parseLength(v, bbox ? 1f : refs[i]);
                    } catch (NumberFormatException ignore) {
                        // left to the default
                    }
                }
            }
            return gradient;
        }

        /**
         * stop-color and stop-opacity come from attributes, and declarations in the style
         * attribute override them; style sheet rules do not reach stops. The offset is read like
         * an opacity, so "50%" gives 0.5, and an unreadable offset is 0. A missing or unreadable
         * colour is black.
         */
        private void addStop(Gradient gradient, Attributes attrs) {
            Style style = new Style();
            String stopColor = attrs.getValue("stop-color");
            String stopOpacity = attrs.getValue("stop-opacity");
            String inline = attrs.getValue("style");
            if (inline != null) {
                for (String declaration : inline.split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon < 0) continue;
                    String name = declaration.substring(0, colon).trim();
                    String value = declaration.substring(colon + 1).trim();
                    if (name.equals("stop-color")) stopColor = value;
                    else if (name.equals("stop-opacity")) stopOpacity = value;
                }
            }
            float offset = 0;
            String o = attrs.getValue("offset");
            try {
                if (o != null) offset = parseOpacity(o.trim());
            } catch (NumberFormatException ignore) {
                // offset 0
            }
            Integer color = stopColor == null ? Integer.valueOf(Color.BLACK) : parseColor(stopColor);
            float opacity = 1f;
            try {
                if (stopOpacity != null) opacity = parseOpacity(stopOpacity.trim());
            } catch (NumberFormatException ignore) {
                // opaque
            }
            // Stored as offset, colour and opacity; applyGradient clamps the offset and the
            // opacity times alpha.
            gradient.stops.add(new float[]{offset, color != null ? color : Color.BLACK, opacity});
        }

        /**
         * Keeps rules of simple selectors: element, .class, #id, element.class and *.
         */
        private void parseStyleSheet(String css) {
            // Comments are removed first, with (?s) letting them span lines, then the text is
            // split into blocks at '}'. A selector with a space, '>' or ':' is dropped, so "g
            // rect" and "a:hover" never apply, while "rect, .cls" yields two rules.
            css = css.replaceAll("(?s)/\\*.*?\\*/", "");
            for (String block : css.split("}")) {
                int brace = block.indexOf('{');
                if (brace < 0) continue;
                String declarations = block.substring(brace + 1);
                for (String selector : block.substring(0, brace).split(",")) {
                    selector = selector.trim();
                    if (selector.length() > 0 && !selector.contains(" ") && !selector.contains(">") && !selector.contains(":")) {
                        rules.add(new String[]{selector, declarations});
                    }
                }
            }
        }

        /**
         * Puts the style sheet rules and style attributes over the presentation attributes, now
         * that all style elements are read.
         */
        void applyStyleSheet(Node node) {
            // Walks the tree depth-first. Matching rules apply in document order, so a later rule
            // beats an earlier one whatever their selectors: "#a{fill:red} rect{fill:blue}" gives
            // blue to a rect with id a. The style attribute comes last. Nodes inside defs and
            // symbols are styled too; gradients are not nodes and are not reached.
            for (String[] rule : rules) {
                if (matches(rule[0], node)) {
                    Style style = new Style();
                    style.setDeclarations(rule[1]);
                    node.specified.override(style);
                }
            }
            if (node.inline != null) {
                node.specified.override(node.inline);
            }
            if (node instanceof Group) {
                for (Node child : ((Group) node).children) {
                    applyStyleSheet(child);
                }
            }
        }

        /**
         * "*" matches every node, and "#id" compares with the node's id, which a node without one
         * never matches. Otherwise an optional element name and one class after the first dot must
         * match: "rect.a" needs tag rect and class a, and "a.b.c" looks for a class named "b.c".
         */
        private static boolean matches(String selector, Node node) {
            if (selector.equals("*")) return true;
            if (selector.startsWith("#")) return selector.substring(1).equals(node.id);
            int dot = selector.indexOf('.');
            String element = dot < 0 ? selector : selector.substring(0, dot);
            if (element.length() > 0 && !element.equals(node.tag)) return false;
            if (dot < 0) return true;
            String cls = selector.substring(dot + 1);
            for (String c : node.classes) {
                if (c.equals(cls)) return true;
            }
            return false;
        }

        /**
         * A missing or unreadable value counts as 0.
         */
        private static float length(Attributes attrs, String name, float reference) {
            String value = attrs.getValue(name);
            if (value == null) return 0;
            try {
                return parseLength(value, reference);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Text x and y may hold a list; the first value places the text.
         */
        private static float firstLength(Attributes attrs, String name, float reference) {
            // Only the first entry of a list counts: "10 20 30" places the text at 10.
            String value = attrs.getValue(name);
            if (value == null) return 0;
            String first = value.trim().split("[,\\s]+")[0];
            try {
                return parseLength(first, reference);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
