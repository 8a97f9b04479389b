/*
 * An option set that is also tied to one editor Tool.
 */
package com.fenlerel.msgs.editor.options;

import com.fenlerel.msgs.editor.editor.Tool;

public interface OptionsSetTool extends OptionsSet {
      Tool getTool();
}
