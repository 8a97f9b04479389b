package com.fenlerel.msgs.common.svg;

/**
 * Thrown when an SVG document cannot be read: malformed XML or no svg root element.
 */
public class SVGParseException extends Exception {

    public SVGParseException(String message) {
        super(message);
    }

    /**
     * Keeps the parser failure as the cause.
     */
    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
