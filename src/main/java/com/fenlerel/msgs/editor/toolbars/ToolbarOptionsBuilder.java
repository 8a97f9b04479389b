/*
 * Declares an OptionsBuilder implementation whose class body adds no members.
 */
package com.fenlerel.msgs.editor.toolbars;

import com.fenlerel.msgs.editor.options.OptionsBuilder;

public class ToolbarOptionsBuilder implements OptionsBuilder {
}
