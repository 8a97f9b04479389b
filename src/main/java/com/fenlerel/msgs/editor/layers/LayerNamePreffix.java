/*
 * Base names for new layers; LayerGroup.getUniqueName uses a constant's name as its suggestion.
 */
package com.fenlerel.msgs.editor.layers;

public enum LayerNamePreffix {
	Group, Shape, Image, Text, Layer, Root, Background,Mask
	}
