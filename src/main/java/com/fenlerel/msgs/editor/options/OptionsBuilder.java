/*
 * Empty interface that declares no methods.
 */
package com.fenlerel.msgs.editor.options;

public interface OptionsBuilder {
}
