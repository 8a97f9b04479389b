package com.fenlerel.msgs.common.ui.color;

import java.util.List;

/**
 * Supplies a palette: its colors as ints and a string resource id for its name.
 */
public interface OptionColorProvider {
	public List<Integer> getColors();

	public int getNameId();
}
