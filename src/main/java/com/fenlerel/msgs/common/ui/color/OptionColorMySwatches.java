/*
 * Keeps user-saved swatches as one semicolon-separated string of signed decimal ints in a private
 * SharedPreferences file named after this class, and offers them as a palette category. addColor
 * appends to the string, and getColors parses it again on every call into PaletteColor objects.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.serialize.PaletteColor;

import java.util.ArrayList;
import java.util.List;

public class OptionColorMySwatches implements OptionColorPanelSimple.ColorCategory {
	private static final String COLORS = "colors";

	public Context context;
	
	public OptionColorMySwatches(Context context) {
		this.context = context;
	}

	private List<PaletteColor> getMyColors() {
		// A null value means nothing has been saved yet and yields an empty list. Each token is
		// parsed with Integer.valueOf, so negative ARGB ints such as -1 read back as stored.
		String colors = getPreferences().getString(COLORS, null);
		List<PaletteColor> result = new ArrayList<PaletteColor>();
		
		if (colors != null) {
			String[] tokens = colors.split(";");
			for (String token : tokens) {
				result.add(new PaletteColor(Integer.valueOf(token)));
			}
		}
		
		return result;
	}

	public void addColor(int color) {
		SharedPreferences preferences = getPreferences();
		String colors = preferences.getString(COLORS, null);
		
		SharedPreferences.Editor edit = preferences.edit();
		// For example, saving -16777216 and then -1 stores "-16777216;-1". A color that is already
		// saved is appended again.
		edit.putString(COLORS, colors == null ? 
				String.valueOf(color) : colors + ";" + color);
		Toast.makeText(context, R.string.palette_save_success, Toast.LENGTH_SHORT).show();
		edit.commit();
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(OptionColorMySwatches.class.getName(), Context.MODE_PRIVATE);
	}

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.palette_my);
    }

    @Override
	public List<PaletteColor> getColors() {
		return getMyColors();
	}

	public int getNameId() {
		return R.string.palette_my;
	}

	public String getName(Context context) {
		return context.getString(getNameId());
	}
	
	@Override
	public String toString() {
		return getName(context);
	}

}
