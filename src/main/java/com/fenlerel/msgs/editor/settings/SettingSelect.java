/*
 * A single-choice setting over a list of titled items with drawables. The choice is kept as an
 * index, and a UXType hints how it is shown. refreshItems swaps the list contents in place and
 * then tells the ListenerValueSet.
 */
package com.fenlerel.msgs.editor.settings;

import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;

import java.util.Arrays;
import java.util.List;

public class SettingSelect<T extends TitleAndDrawable> extends Setting {

  private final List<T> list;

  private int selected;

  private final UXType uxType;

  private ListenerValueSet listenerValueSet;

  public void setListenerValueSet(ListenerValueSet listenerValueSet) {
    this.listenerValueSet = listenerValueSet;
  }

  /**
   * Replaces the contents of the same list object, so the list must be modifiable; the varargs
   * constructor's Arrays.asList list is fixed-size, and clear would throw on it. The selected
   * index is not adjusted.
   */
  public void refreshItems(List<T> newItems) {
    list.clear();
    list.addAll(newItems);
    if (listenerValueSet != null) {
      listenerValueSet.onValueSetChanged();
    }
  }

  public interface ListenerValueSet {

    void onValueSetChanged();

  }

  public enum UXType {
    carousel, radiobuttons, grid, list
  }

  public SettingSelect(Listener tool, String title, String description, UXType uxType, int selected, T... items) {
    this(tool, title, description, uxType, selected, Arrays.asList(items));
  }

  public SettingSelect(Listener tool, String title, String description, UXType uxType, int selected, List<T> items) {
    super(tool, title, description);
    this.uxType = uxType;
    this.selected = selected;
    // Stores the caller's list by reference, so later changes on either side are shared.
    this.list = items;
  }

  public int getValueIndex() {
    return selected;
  }

  /**
   * Selects the first element equal to val; with no match, the index stays as it was.
   */
  public void setValueSelected(T val) {
    for (int i = 0, size = list.size(); i < size; i++) {
      T v = list.get(i);
      if (v.equals(val)) {
        setValueIndex(i);
        break;
      }
    }
  }

  public void setValueIndex(int selected) {
    this.selected = selected;
  }

  /**
   * A negative index means nothing is selected and yields null.
   */
  public T getSelected() {
    return (selected >= 0) ? list.get(selected) : null;
  }

  public List<T> getList() {
    return list;
  }

  public TitleAndDrawable[] getArray() {
    return list.toArray(new TitleAndDrawable[list.size()]);
  }

  public UXType getUxType() {
    return uxType;
  }

}
