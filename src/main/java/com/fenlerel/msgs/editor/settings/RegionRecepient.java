/*
 * Lists the targets a region can be applied to; clipper is the only value.
 */
package com.fenlerel.msgs.editor.settings;

public enum RegionRecepient
{
    clipper
}
