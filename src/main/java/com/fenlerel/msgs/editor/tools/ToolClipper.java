/*
 * Edits the project's clipper region, the selection kept on the project context. reshapePrototype
 * supplies the template path for the chosen shape, and reshapeFinishPrototype takes the finished
 * path and either replaces the clipper or combines it with the current one using the Region.Op
 * from the operation setting. After each change the tool records a Version snapshot in local
 * history and calls reset. reset wraps the new clipper in a Transformable, and setPosition on that
 * wrapper rewrites the clipper during a move or scale. On deactivation, one clipper history entry
 * is pushed if anything can be undone.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;
import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.editor.ToolLocalVersion;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.Action;
import com.fenlerel.msgs.editor.settings.SettingSelect;
import com.fenlerel.msgs.editor.settings.SettingTransform;

public class ToolClipper extends ToolAbstractReshaper
{
  /**
   * Pairs each operation choice's icon and title resources with the Region.Op that
   * reshapeFinishPrototype applies when a new shape meets an existing clipper.
   */
  public static enum SelectionOpItem implements TitleAndDrawable
  {
    replace(R.drawable.shape_op_new, R.string.tb_clipper_op_new, Region.Op.REPLACE),
    union(R.drawable.shape_op_union, R.string.tb_clipper_op_add, Region.Op.UNION),
    difference(R.drawable.shape_op_diff, R.string.tb_clipper_op_difference, Region.Op.DIFFERENCE),
    intersect(R.drawable.shape_op_intersection, R.string.tb_clipper_op_intersect, Region.Op.INTERSECT),
    exclude(R.drawable.shape_op_xor, R.string.tb_clipper_op_xor, Region.Op.XOR);

    private int drawable;
    private int title;
    private Region.Op op;

    private SelectionOpItem(int drawable, int title, Region.Op op)
    {
      this.drawable = drawable;
      this.title = title;
      this.op = op;
    }

    public int getDrawable()
    {
      return drawable;
    }

    public int getTitle()
    {
      return title;
    }

    public Region.Op getOp()
    {
      return op;
    }

    @Override
    public String getTitle(Context context)
    {
      return context.getString(title);
    }

    @Override
    public Drawable getDrawable(Context context)
    {
      return context.getResources().getDrawable(drawable);
    }

    /**
     * Linear scan over the constants; returns null for any Op without an entry, such as
     * REVERSE_DIFFERENCE.
     */
    public static SelectionOpItem find(Region.Op rop)
    {
      for (SelectionOpItem item : SelectionOpItem.values())
      {
        if (item.op == rop)
          return item;
      }
      return null;
    }
  }

  /**
   * Template paths differ in scale and origin: the rectangle is the unit square 0..1, the rounded
   * rectangle is 100 by 100 with corner radius 10, the oval is a circle of radius 1 centred on the
   * origin spanning -1..1, and lasso has no template and returns null.
   */
  public static enum ShapeType
  {
    rectangle
        {
          @Override
          protected SerializablePath buildPrototype()
          {
            SerializablePath rv = new SerializablePath();
            rv.addRect(new RectF(0, 0, 1, 1), Path.Direction.CW);
            return rv;
          }
        },
    rounded_rectangle
        {
          @Override
          protected SerializablePath buildPrototype()
          {
            SerializablePath rv = new SerializablePath();
            rv.addRoundRect(new RectF(0, 0, 100, 100), 10, 10, Path.Direction.CW);
            return rv;
          }
        },
    oval
        {
          @Override
          protected SerializablePath buildPrototype()
          {
            SerializablePath rv = new SerializablePath();
            rv.addCircle(0, 0, 1, Path.Direction.CW);
            return rv;
          }
        },
    lasso
        {
          @Override
          protected SerializablePath buildPrototype()
          {
            return null;
          }
        };

    /**
     * Built once when the constant is initialised, so getPrototype returns the same instance on
     * every call, and any change to it is seen by all later users.
     */
    private SerializablePath prototype = buildPrototype();

    public SerializablePath getPrototype()
    {
      return prototype;
    }

    protected abstract SerializablePath buildPrototype();
  }

  /**
   * Carousel entries for the shape setting; getSelectionType and setSelectionType convert to and
   * from the settings ShapeType by constant name, so the names of the two ShapeType enums must
   * stay aligned.
   */
  public static enum SelectionShapeType implements TitleAndDrawable
  {
    rectangle(R.drawable.clipper_shape_rect, ShapeType.rectangle, R.string.tb_clipper_shape_rect),
    roundRect(R.drawable.clipper_shape_round_rect, ShapeType.rounded_rectangle, R.string.tb_clipper_shape_round_rect),
    ellipse(R.drawable.clipper_shape_oval, ShapeType.oval, R.string.tb_clipper_shape_oval),
    lasso(R.drawable.clipper_shape_lasso, ShapeType.lasso, R.string.tb_clipper_shape_lasso);

    private int res;
    private ShapeType shapeType;
    private int title;

    private SelectionShapeType(int res, ShapeType shapeType, int title)
    {
      this.res = res;
      this.shapeType = shapeType;
      this.title = title;
    }

    public int getDrawable()
    {
      return res;
    }

    public ShapeType getShapeType()
    {
      return shapeType;
    }

    @Override
    public String getTitle(Context context)
    {
      return context.getString(title);
    }

    @Override
    public Drawable getDrawable(Context context)
    {
      return context.getResources().getDrawable(res);
    }
  }

  /**
   * onTransformStarted is called after a paste completes, and onFillRequested is called by the
   * fill action; both use the listener set through setListener.
   */
  public static interface Listener
  {
    public void onTransformStarted();

    public void onFillRequested();
  }

  /**
   * Local undo step holding the clipper as it was when the Version was constructed, with null
   * meaning no selection.
   */
  private class Version implements ToolLocalVersion
  {
    private SerializableRegion region;

    private Version()
    {
      SerializableRegion clip = getClipper();
      // Stores a separate SerializableRegion built from the clipper instead of the live reference.
      region = clip == null ? null : new SerializableRegion(clip);
    }

    @Override
    public void load()
    {
      // Restores from a region newly built from the snapshot, so later edits to the live clipper
      // do not reach the stored one; reset then rebuilds the transformable for the restored
      // bounds.
      getProjectContext().setClipper(region == null ? null : new SerializableRegion(region));
      reset();
    }

    @Override
    public void release()
    {
    }
  }

  /**
   * Starts unlocked; its current value is what reshapeTransformationType hands to the reshaper.
   */
  private SettingTransform transformType = new SettingTransform(this, null, null, TransformationType.unlocked);
  private SettingSelect<SelectionOpItem> operation;

  private SettingSelect<SelectionShapeType> prototype;

  /**
   * Null while there is no clipper; rebuilt by reset after every clipper change.
   */
  private Transformable clipperTransformable;

  private Listener listener;

  public Listener getListener()
  {
    return listener;
  }

  public void setListener(Listener listener)
  {
    this.listener = listener;
  }

  public ToolClipper(Editor editor)
  {
    super(editor);

    operation = new SettingSelect<ToolClipper.SelectionOpItem>(this, resourceString(R.string.tb_clipper_op), null,
        SettingSelect.UXType.list, 0, SelectionOpItem.values());

    prototype = new SettingSelect<ToolClipper.SelectionShapeType>(this, resourceString(R.string.tb_clipper_shape), null,
        SettingSelect.UXType.carousel, 0, SelectionShapeType.values());
  }

  @Override
  public void inflateOptionsAndActions(OptionsContainer container)
  {
    container.addSetting(prototype);
    container.addSeparator();

    container.addAction(getEditor().buildCut());
    container.addAction(getEditor().buildCopy());
    // The paste callback calls listener directly, so setListener must have been called before a
    // paste runs.
    container.addAction(getEditor().buildPaste(new Runnable()
    {
      @Override
      public void run()
      {
        listener.onTransformStarted();
      }
    }));

    container.addSeparator();

    container.addAction(new Action(R.drawable.clipper_fill, resourceString(R.string.tools_set_fill))
    {
      @Override
      public boolean isEnabled()
      {
        // Fill is offered only while a selection exists.
        return getClipper() != null;
      }

      @Override
      public void executeAction() throws Throwable
      {
        getListener().onFillRequested();
      }
    });

    container.addSetting(operation);

    container.addSeparator();

    container.addSetting(transformType);

    refreshUI();
  }

  @Override
  public void onToolActivated()
  {
    super.onToolActivated();
    // Seeds local history with the current clipper as the baseline that undo returns to.
    state().resetLocalHistory(new Version());
    reset();
  }

  @Override
  public void onToolDeactivated(ToolDeactivatedListener doAfterDeactivation)
  {
    // Pushes a single clipper history entry only when local steps exist to undo, and does so
    // before local history is re-seeded with the current clipper.
    if (state().canUndo())
      pushHistory(HistoryType.clipper);
    state().resetLocalHistory(new Version());
    super.onToolDeactivated(doAfterDeactivation);
  }

  @Override
  public void onTapOnScreen(PointF screenPoint)
  {
    // A tap anywhere drops the selection and records that as an undoable step.
    getProjectContext().setClipper(null);
    state().pushLocalHistory(new Version());
    getEditor().invalidate();
    reset();
  }

  @Override
  public Transformable reshapeFindTransformable()
  {
    return clipperTransformable;
  }

  @Override
  public void reshapePrepareTransform()
  {
  }

  @Override
  public void reshapeFinishTransform()
  {
    // Records the transformed clipper, and reset re-bases the transformable on it so the next
    // transform starts from this result.
    state().pushLocalHistory(new Version());
    reset();
  }

  @Override
  public void reshapePrepTransformableForDraw()
  {
  }

  @Override
  protected void reshapeFinishPrototype(SerializablePath prototype)
  {
    // Combines only when the operation is not replace and a clipper exists; otherwise the drawn
    // shape alone becomes the clipper, even with difference or intersect selected. Example:
    // intersect with a shape that does not overlap the selection yields an empty region, so the
    // selection is cleared.
    if (operation.getSelected() != SelectionOpItem.replace && getClipper() != null)
    {
      SerializableRegion region = new SerializableRegion(getClipper());
      region.add(operation.getSelected().getOp(), prototype);
            // Emptiness is tested only within the project bounds, so a result lying wholly outside
            // the canvas also counts as empty.
            if (region.getRegion(getProject().getBounds()).isEmpty())
      {
        // The toast is deferred through the editor's post instead of being shown inline.
        getEditor().post(new Runnable()
        {
          @Override
          public void run()
          {
            Toast.makeText(getContext(), R.string.crop_err_clipper_empty, Toast.LENGTH_SHORT).show();
          }
        });
        getProjectContext().setClipper(null);
      }
      else
        getProjectContext().setClipper(region);
    }
    else
      getProjectContext().setClipper(new SerializableRegion(prototype));
    // Every outcome is recorded, including a cleared selection, so undo can step back to the
    // previous clipper.
    state().pushLocalHistory(new Version());
    reset();
  }


  @Override
  protected TransformationType reshapeTransformationType()
  {
    return transformType.getTransformType();
  }

  public Region.Op getSelectionOp()
  {
    return operation.getSelected().getOp();
  }

  public void setSelectionOp(Region.Op op)
  {
    // find can return null for an Op that has no item, and that null is passed straight to the
    // setting.
    operation.setValueSelected(SelectionOpItem.find(op));
  }

  /**
   * The settings' shape types carry the same names as this tool's own.
   */
  public com.fenlerel.msgs.editor.settings.ShapeType getSelectionType()
  {
    // Enum.valueOf throws IllegalArgumentException if the selected shape's name has no
    // counterpart.
    return com.fenlerel.msgs.editor.settings.ShapeType.valueOf(prototype.getSelected().getShapeType().name());
  }

  public void setSelectionType(com.fenlerel.msgs.editor.settings.ShapeType type)
  {
    // There is no break, but the names are distinct, so at most one item matches; with no match
    // the selection stays as it was.
    for (SelectionShapeType item : SelectionShapeType.values())
    {
      if (item.getShapeType().name().equals(type.name()))
        prototype.setValueSelected(item);
    }
  }

  public TransformationType getTransformSettings()
  {
    return transformType.getTransformType();
  }

  @Override
  protected SerializablePath reshapePrototype()
  {
    // Null when lasso is selected, because lasso builds no template.
    return prototype.getSelected().getShapeType().getPrototype();
  }

  private void reset()
  {
    // Must run after every clipper change so the transformable's starting bounds match the current
    // selection.
    if (getClipper() == null)
      clipperTransformable = null;
    else
      clipperTransformable = new Transformable.Simple(GeometryUtils.getBounds(getClipper().getBounds()), new Matrix())
      {
        // Captured once per reset, so each setPosition applies the full matrix to this copy
        // instead of to the already moved clipper. Example: moving by 10 and then by 30 gives a
        // clipper offset by 30, not 40.
        private SerializableRegion original = new SerializableRegion(getClipper());

        @Override
        public void setPosition(Matrix position)
        {
          super.setPosition(position);
          getProjectContext().setClipper(new SerializableRegion(original, position));
        }
      };
    refreshUI();
  }

}
