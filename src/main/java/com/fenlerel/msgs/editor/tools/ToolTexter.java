/*
 * Lets the user create, select, move, resize, rotate and retype text layers, and keeps the option
 * controls in step with the targeted text. initTarget binds a visible text layer as textLayer,
 * copies its properties into the controls and gives the renderer a layer paint built on the
 * renderer's util image, which prepareForDraw refills with the live text each frame. A down event
 * picks a Helper from where the pointer lands, that helper receives every event of the gesture,
 * and the up or cancel clears it. Taps select a text, start a new anchored text or reopen the text
 * editor, and edits come back through ToolTextListener; control changes flow the other way through
 * applySettings into the Text.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.draw.CompositeShader;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.draw.ShaderPaint;
import com.fenlerel.msgs.common.draw.SmartCanvas;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.RectUtils;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.TransformableAnchors;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;
import com.fenlerel.msgs.common.ui.options.OptionListAdapter;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgs.common.ui.shadow.OptionShadowPositionWidget;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.TextEditor;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.layers.Text;
import com.fenlerel.msgs.editor.layers.TextBounds;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.rsc.ResourcesManagerByType;
import com.fenlerel.msgs.editor.settings.SettingColor;
import com.fenlerel.msgs.editor.settings.SettingSelect;
import com.fenlerel.msgs.editor.settings.SettingShadow;
import com.fenlerel.msgs.editor.settings.SettingValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolTexter extends ToolAbstract
{
	/**
	 * Used for the box handles, the anchor baseline and control point, and for the screen area
	 * invalidateTransformable repaints.
	 */
	public static final TransformableAnchors.Style	STYLE	= TransformableAnchors.dashRect.setPrimaryColor(TransformableAnchors.colorBlue);

	public ToolTexter(Editor editor)
	{
		super(editor);
	}

	/**
	 * Gesture handler chosen on a down event and cleared on up or cancel, so it is null between
	 * gestures.
	 */
	private Helper	helper;

	/**
	 * Null when no text layer is targeted; the anchor, box and is-checks below all chain through
	 * this.
	 */
	public Text getText()
	{
		return textLayer == null ? null : textLayer.getData().getAsDataText();
	}

	public TextBounds.TextAnchor getTextAnchor()
	{
		return getText() == null ? null : getText().getTextBounds().getAsTextAnchor();
	}

	public TextBounds.TextBox getTextBox()
	{
		return getText() == null ? null : getText().getTextBounds().getAsTextBox();
	}

	public boolean isAnchor()
	{
		return getTextAnchor() != null;
	}

	public boolean isBox()
	{
		return getTextBox() != null;
	}

	/**
	 * True only while a drag is drawing the rectangle of a new text box.
	 */
	public boolean isVectoring()
	{
		return helper != null && helper instanceof Vector;
	}

	// UI Settings

	private Layer			textLayer;

	/**
	 * Field initializers run after super(editor), so getContext() and this are usable here; the
	 * size ranges from 1 to 200 and starts at 100.
	 */
	private SettingValue	textSize	= SettingValue.pixels(getContext(), this, R.string.tb_text_font_size, R.string.tb_text_hint_size, 1, 200, 100.0F);
	private FontsView		font		= new FontsView(getContext(), null);
	/**
	 * Starts as opaque black, the same colour initTarget passes to getSolidColor.
	 */
	private SettingColor	fill		= new SettingColor(getContext(), this, R.string.tb_text_font_color, R.string.tb_text_hint_color, false, true, 0xFF000000);
	private SettingShadow	shadow		= new SettingShadow(this, resourceString(R.string.tb_hint_shadow), null, OptionShadowPositionWidget.Style.abc);
	/**
	 * Radio buttons starting at index 0, which is left.
	 */
	private SettingSelect<TextAlign>	align		= new SettingSelect<ToolTexter.TextAlign>(this, null, null, SettingSelect.UXType.radiobuttons, 0, TextAlign.values());

	/**
	 * Declaration order left, center, right matters because initTarget selects an entry by the
	 * text alignment's ordinal.
	 */
	public static enum TextAlign implements TitleAndDrawable
	{
		left(R.drawable.text_align_left, R.string.tb_text_hint_left, Paint.Align.LEFT),
		center(R.drawable.text_align_center, R.string.tb_text_hint_center, Paint.Align.CENTER),
		right(R.drawable.text_align_right, R.string.tb_text_hint_right, Paint.Align.RIGHT),;

		private int	drawable, title;
		private Paint.Align align;

		private TextAlign(int drawable, int title, Paint.Align align)
		{
			this.drawable = drawable;
			this.title = title;
			this.align = align;
		}

		public int getDrawable()
		{
			return drawable;
		}

		public int getTitle()
		{
			return title;
		}

		public Paint.Align getAlign()
		{
			return align;
		}

		@Override
		public String getTitle(Context context)
		{
			return context.getString(getTitle());
		}

		@Override
		public Drawable getDrawable(Context context)
		{
			return context.getResources().getDrawable(getDrawable());
		}
	}

	/**
	 * Font picker over the fonts manager's resources; selectedIdx indexes the fonts list, and the
	 * view registers itself so the list is reloaded when the fonts change.
	 */
	public class FontsView extends OptionSelectFromList implements OptionListAdapter, ResourcesManagerByType.Listener
	{
		private List<SerializableFont>	fonts;
		private int						selectedIdx;

		public FontsView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			updateFontsList();
			setAdapter(this, GeometryUtils.dpToPx(200));
			getResourcesManager().getFontsManager().addListener(this);
		}

		private void updateFontsList()
		{
			fonts = getResourcesManager().getFontsManager().getAllResources();
		}

		@Override public int getCount()
		{
			return fonts.size();
		}

		/**
		 * inflate with a root attaches the layout and returns that FrameLayout, so findViewById
		 * searches inside the wrapper.
		 */
		@Override public View buildView(int pos)
		{
			View inflate = LayoutInflater.from(getContext()).inflate(R.layout.option_text, new FrameLayout(getContext()));

			TextView tv_sample = (TextView) inflate.findViewById(R.id.textView);
			tv_sample.setText(fonts.get(pos).getTitle());
			tv_sample.setTypeface(fonts.get(pos).getTypeface());
			return inflate;
		}

		@Override public String getTitle(int pos)
		{
			return fonts.get(pos).getTitle();
		}

		@Override public Drawable getDrawable(int pos)
		{
			return null;
		}

		@Override public int getSelectedItem()
		{
			return selectedIdx;
		}

		/**
		 * Selection made by the user, so it is pushed into the current text at once through
		 * onSettingChanged.
		 */
		@Override public void setSelectedItem(int selectedItem)
		{
			selectedIdx = selectedItem;
			ToolTexter.this.onSettingChanged();
		}

		@Override public boolean isEnabled(int position)
		{
			return true;
		}

		public SerializableFont getSelected()
		{
			return fonts.get(selectedIdx);
		}

		/**
		 * Loads the selection from a text without calling onSettingChanged, so nothing is written
		 * back or pushed to history; if no font is equal, the previous index stays.
		 */
		public void setSelectedItemFromTool(SerializableFont selectedItem)
		{
			int num = fonts.size();

			for (int i = 0; i < num; i++)
			{
				SerializableFont item = fonts.get(i);

				if (item.equals(selectedItem))
				{
					selectedIdx = i;
					refresh();
					break;
				}
			}
		}

		/**
		 * Reloads the list and rebuilds the popup so new fonts appear.
		 */
		@Override public void onResourcesUpdated()
		{
			updateFontsList();
			rebuildPopup();
		}
	};

	/**
	 * Hears when the settings were loaded from the edited text.
	 */
	public interface Listener
	{
		void onSettingsChanged();
	}

	private Listener	listener;

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void setTextEditor(TextEditor textEditor)
	{
		getEditor().setTextEditor(textEditor);
	}

	/**
	 * Applies the settings as a change from the settings UI does.
	 */
	public void pushSettings()
	{
		onSettingChanged();
	}

	public int getColorFill()
	{
		return fill.getColor();
	}

	public void setColorFill(int color)
	{
		fill.setColor(color);
	}

	public float getTextSize()
	{
		return textSize.getValue();
	}

	public void setTextSize(float size)
	{
		textSize.setValue(size);
	}

	public SerializableFont getFont()
	{
		return font.getSelected();
	}

	public void setFont(SerializableFont serializableFont)
	{
		font.setSelectedItemFromTool(serializableFont);
	}

	public Paint.Align getTextAligment()
	{
		return align.getSelected().getAlign();
	}

	/**
	 * Each TextAlign holds a distinct Paint.Align, so at most one entry matches; an unmatched
	 * value leaves the selection as it is.
	 */
	public void setTextAligment(Paint.Align textAlign)
	{
		for (TextAlign item : TextAlign.values())
			if (item.getAlign() == textAlign)
				align.setValueSelected(item);
	}

	// UI Implementations

	@Override
	public void inflateOptionsAndActions(OptionsContainer container)
	{
		// Order here is the order the controls appear, with a separator between each and the
		// delete action last.
		container.addCustomOption(font);
		container.addSeparator();
		container.addSetting(textSize);
		container.addSeparator();
		container.addSetting(fill);
		container.addSeparator();
		container.addSetting(shadow);
		container.addSeparator();
		container.addSetting(align);
		container.addSeparator();
		container.addAction(getEditor().buildDelete());
	}

	@Override
	public void onSettingChanged()
	{
		// With no target this does nothing; otherwise the controls are written into the text, a
		// text_edit history entry is pushed and the editor repaints.
		if (textLayer != null)
		{
			applySettings(textLayer.getData().getAsDataText());
			pushHistory(HistoryType.text_edit);
			invalidateEditor();
		}
	}

	@Override
	public void onToolActivated()
	{
		super.onToolActivated();
		// The working layer becomes the target only if it is a visible text layer; otherwise the
		// target is cleared.
		initTarget(getWorkingLayer());
	}

	// Event Implementations

	@Override
	protected void onTouchOnWorld(DetectorEvent worldEvent)
	{
		// A helper is chosen only on down, so the events of a gesture all go to the same helper.
		if (worldEvent.isDownOrLongDown())
			helper = findHelper(worldEvent.getPointer());

		if (helper != null)
			helper.detect(worldEvent);

		// Cleared after detect, so the up or cancel event still reaches the helper, which is where
		// helpers push history or create the box.
		if (worldEvent.isUpOrCancel())
		{
			helper = null;
			invalidateEditor();
		}
	}

	@Override
	public void onTapOnScreen(PointF pointFOnScreen)
	{
		// Taps arrive in screen coordinates and are mapped to world coordinates for hit testing.
		PointF pointF = MatrixUtils.transform(pointFOnScreen, getScreenOnWorld());

		List<Layer> flatLayers = getProject().getRoot().getFlatLayers();
		Collections.reverse(flatLayers);

		// layers and bounds are filled in step, so the index findClosest returns selects the
		// matching layer.
		List<Layer> layers = new ArrayList<Layer>();
		List<Transformable> bounds = new ArrayList<Transformable>();
		for (Layer layer : flatLayers)
			if (layer.isVisible() && layer.getData().getAsDataText() != null)
			{
				layers.add(layer);
				Text text = layer.getData().getAsDataText();
				// Bounds come from the text and its paint in data space and are paired with the
				// data-to-world matrix, so rotated text is tested by its real outline.
				RectF box = text.getTextBounds().getDataBounds(text.getText(), text.buildTextPaint());
				bounds.add(new Transformable.Simple(box, text.getDataOnWorld()));
			}

		int idx = GeometryUtils.findClosest(bounds, pointF, getZoom().getWorldOnScreen(), GeometryUtils.ICON_SIZE);
		// A miss outside the project bounds deselects and restores the old layer paint; a miss
		// inside starts a new anchored text at the tap.
		if (idx == -1)
		{
			if (!new RectF(getProject().getProjectBounds()).contains(pointF.x, pointF.y))
			{
				if (textLayer != null)
					getRenderer().resetLayerPaint(textLayer);
				getEditor().setWorkingLayerSafe((Layer) null);
			}
			else
				createAndEdit(new TextBounds.TextAnchor(pointF));
		}
		else
		{
			Layer found = layers.get(idx);
			Layer workingLayer = getWorkingLayer();
			// Tapping the text that is already working reopens the editor with deleteOnCancel
			// false, so cancelling keeps the layer; any other hit just selects it.
			if (workingLayer != null && found.getId().equals(workingLayer.getId()))
			{
				showEditText(found, false);
				invalidateEditor();
			}
			else
				getEditor().setWorkingLayerSafe(found);
		}
	}

	@Override
	public void onToolDeactivated(ToolDeactivatedListener listener)
	{
		// Restores the normal layer paint before the base deactivation runs.
		if (textLayer != null)
			getRenderer().resetLayerPaint(textLayer);
		super.onToolDeactivated(listener);
	}

	// Actual Rendering

	@Override
	public void prepareForDraw()
	{
		if (textLayer != null)
		{
			Canvas canvas = new Canvas(getRenderer().getUtil());
			// SRC with a transparent colour clears every pixel of the util image, so the text
			// drawn next does not pile on the previous frame; the layer paint from initTarget
			// shades the layer with this image.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
			textLayer.getData().draw(canvas);
		}
	}

	@Override
	public void feedbackOnScreen(Canvas canvas)
	{
		super.feedbackOnScreen(canvas);

		// Box texts get full transform handles; anchored texts get a baseline and one control
		// point instead.
		if (isBox())
			TransformableAnchors.draw(canvas, getZoom(), getText(), STYLE);

		if (isAnchor())
		{
			canvas.save();
			// Puts the canvas into the text's data space, where the baseline path and anchor point
			// are defined; save and restore undo it afterwards.
			Matrix concat = MatrixUtils.concat(MatrixUtils.concat(getText().getDataOnWorld(), getZoom().getWorldOnScreen()), canvas);
			canvas.setMatrix(concat);
			new SmartCanvas(canvas).drawPath(getText().getBaseLinePath(), STYLE.buildStrokePaint());
			STYLE.drawControlPoint(canvas, getTextAnchor().getAnchor());
			canvas.restore();
		}

		// Remaining feedback is drawn in world coordinates.
		DrawUtils.transform(canvas, getWorldOnScreen(), new DrawUtils.CanvasCallback()
		{
			@Override
			public void use(Canvas canvas)
			{
				feedbackOnWorld(canvas);
			}
		});
	}

	private void feedbackOnWorld(Canvas canvas)
	{
		if (isVectoring())
			((ToolTexter.Vector) helper).feedback(canvas);

		// An empty text is drawn as grey placeholder text from a duplicate, so the layer's own
		// text and fill stay unchanged.
		if (getText() != null && (getText().getText() == null || getText().getText().isEmpty()))
		{
			Text aux = getText().duplicate();
			aux.setText("Type text here");
			aux.setFill(SerializablePaint.fill(0xff888888));
			aux.draw(canvas);
		}
	}

	// Inner Methods

	private void initTarget(Layer newTarget)
	{
		// Only a visible layer carrying text data becomes the target; its paint composites the
		// util image with the layer mask's pixels under the mask's mode.
		if (newTarget != null && newTarget.isVisible() && newTarget.getData().getAsDataText() != null)
		{
			textLayer = newTarget;
			getRenderer().setLayerPaint(newTarget, getProject().getBounds(),
					new ShaderPaint(CompositeShader.create(new ImageShader(getRenderer().getUtil()), Pixels.toShader(getRenderer().getOrCreatePixels(newTarget.getMask())), Mask.modeOrDefault(newTarget.getMask()))));
			Text text = getText();

			// Copies the text's properties into the controls, then refreshes the UI and tells the
			// listener.
			font.setSelectedItemFromTool(text.getFont());
			fill.setColor(text.getFill().getSolidColor(0xFF000000));
			fill.setGradient(text.getFillGradient());
			fill.setTexture(text.getFillTex());
			textSize.setValue(text.getTextSize());
			align.setValueIndex(text.getAlign().ordinal());
			shadow.setShadow(text.getShadow());
			refreshUI();
			if (listener != null)
				listener.onSettingsChanged();
		}
		else
		{
			// Without a target the renderer redraws everything from the layers.
			textLayer = null;
			getRenderer().refreshAll();
		}
		invalidateEditor();
	}

	/**
	 * Drags one edge of a text box: index 0 moves A.y, 1 moves B.x, 2 moves B.y and 3 moves A.x.
	 */
	public class Side implements Helper
	{
		private int	index;

		public Side(int index)
		{
			this.index = index;
		}

		@Override
		public void detect(DetectorEvent event)
		{
			// Invalidating before and after the change repaints both the old and the new handle
			// area.
			invalidateTransformable();

			// The pointer is mapped into the text's data space, so a rotated box is resized along
			// its own axes.
			PointF pointOnRect = MatrixUtils.transform(event.getPointer(), getText().getWorldOnData());
			TextBounds.TextBox textBox = getTextBox();

			textBox.getA().x = index == 3 ? pointOnRect.x : textBox.getA().x;
			textBox.getA().y = index == 0 ? pointOnRect.y : textBox.getA().y;

			textBox.getB().x = index == 1 ? pointOnRect.x : textBox.getB().x;
			textBox.getB().y = index == 2 ? pointOnRect.y : textBox.getB().y;

			invalidateTransformable();
			if (event.isUpOrCancel())
				pushHistory(HistoryType.text_edit);
		}
	}

	/**
	 * Drags one box corner: index 0 sets A.x and A.y, 1 sets B.x and A.y, 2 sets B.x and B.y, 3
	 * sets A.x and B.y.
	 */
	public class Corner implements Helper
	{
		private int	index;

		public Corner(int index)
		{
			this.index = index;
		}

		@Override
		public void detect(DetectorEvent event)
		{
			invalidateTransformable();

			PointF pointOnRect = MatrixUtils.transform(event.getPointer(), getText().getWorldOnData());
			TextBounds.TextBox textBox = getTextBox();

			textBox.getA().x = index != 0 && index != 3 ? textBox.getA().x : pointOnRect.x;
			textBox.getA().y = index != 0 && index != 1 ? textBox.getA().y : pointOnRect.y;

			textBox.getB().x = index != 1 && index != 2 ? textBox.getB().x : pointOnRect.x;
			textBox.getB().y = index != 2 && index != 3 ? textBox.getB().y : pointOnRect.y;

			invalidateTransformable();
			if (event.isUpOrCancel())
				pushHistory(HistoryType.text_edit);
		}
	}

	/**
	 * Rotates the text about the world position of its data-bounds centre, relative to the matrix
	 * captured at the start.
	 */
	public class Rotate implements Helper
	{
		private PointF	center, starter;
		private float	distance;
		private Matrix	original;

		public Rotate(PointF starter)
		{
			RectF bounds = getText().getTextBounds().getDataBounds(getText().getText(), getText().buildTextPaint());
			center = new PointF(bounds.centerX(), bounds.centerY());
			center = MatrixUtils.transform(center, getText().getDataOnWorld());
			this.starter = starter;
			distance = GeometryUtils.distance(center, starter);
			original = getText().getDataOnWorld();
		}

		@Override
		public void detect(DetectorEvent event)
		{
			invalidateTransformable();
			PointF pointer = event.getPointer();
			float dis = GeometryUtils.distance(pointer, center);

			// Maps the centre to the origin and the pointer onto the x axis at its own distance.
			Matrix pointerToAxis = MatrixUtils.poly2poly(new PointF[] { //
					center, pointer,//
							new PointF(0, 0), new PointF(dis, 0), //
							});

			// Inverting (distance, 0) gives the point on the pointer's ray at the starting
			// distance; for example with a start 50 units out and the pointer 80 out, that point
			// is 50 out along the pointer direction.
			PointF invert = MatrixUtils.invert(new PointF(distance, 0), pointerToAxis);

			// Both point pairs lie at the same distance from the centre, so this mapping only
			// rotates and never scales.
			Matrix rotate = MatrixUtils.poly2poly(new PointF[] { //
					center, starter, //
							center, invert, //
							});

			// Composed with the matrix from the down event, so each move sets the absolute
			// rotation instead of adding to the last one.
			getText().setDataOnWorld(MatrixUtils.concat(original, rotate));
			invalidateTransformable();
			if (event.isUpOrCancel())
				pushHistory(HistoryType.text_edit);
		}
	}

	/**
	 * Drags out the rectangle of a new text box: a stays at the down point and b follows the
	 * pointer.
	 */
	public class Vector implements Helper
	{
		private PointF	a, b;

		@Override
		public void detect(DetectorEvent event)
		{
			if (event.isDownOrLongDown())
				a = b = event.getPointer();

			// Repaints small rects around both ends before and after b moves, so the old and new
			// outline are redrawn.
			invalidateWorldRect(RectUtils.buildRect(a, DrawUtils.dashedInvertPaint.getStrokeWidth()));
			invalidateWorldRect(RectUtils.buildRect(b, DrawUtils.dashedInvertPaint.getStrokeWidth()));

			b = event.getPointer();

			invalidateWorldRect(RectUtils.buildRect(a, DrawUtils.dashedInvertPaint.getStrokeWidth()));
			invalidateWorldRect(RectUtils.buildRect(b, DrawUtils.dashedInvertPaint.getStrokeWidth()));

			// On release the rectangle from a to b becomes a new text box opened for editing.
			if (event.isUpOrCancel())
				createAndEdit(new TextBounds.TextBox(a, b));
		}

		public void feedback(Canvas canvas)
		{
			new SmartCanvas(canvas).drawRect(GeometryUtils.rect(a, b), DrawUtils.getDashedInvertPaint());
		}
	}

	public class Translator implements Helper
	{
		private PointF	start;
		private Matrix	original;

		public Translator(PointF start)
		{
			this.start = start;
			original = getText().getDataOnWorld();
		}

		@Override
		public void detect(DetectorEvent event)
		{
			invalidateTransformable();
			// The single point pair gives a move from the down point to the pointer, applied to
			// the matrix captured at the start.
			getText().setDataOnWorld(MatrixUtils.concat(original, MatrixUtils.poly2poly(new PointF[] { start, event.getPointer() })));
			invalidateTransformable();
			if (event.isUpOrCancel())
				pushHistory(HistoryType.text_edit);
		}
	}

	public interface Helper
	{
		void detect(DetectorEvent event);
	}

	private void createAndEdit(TextBounds textBounds)
	{
		// Restores the old target's paint first, so it is not left shaded by the util image.
		if (textLayer != null)
		{
			getRenderer().resetLayerPaint(textLayer);
			textLayer = null;
		}

		// The new text takes the current control values before it is added to the root and
		// targeted, and the editor is opened with deleteOnCancel true.
		Text text = new Text();
		text.setTextBounds(textBounds);
		applySettings(text);
		Layer layer = new Layer(getProject().createTextName(), text);
		getProject().getRoot().add(layer);
		initTarget(layer);
		showEditText(layer, true);
	}

	private void showEditText(Layer layer, boolean deleteOnCancel)
	{
		// Passes the text as it is now; the listener keeps it to restore on cancel.
		getEditor().getTextEditor().editText(layer.getData().getAsDataText().getText(), new ToolTextListener(layer, deleteOnCancel));
	}

	private class ToolTextListener implements TextEditor.EditTextListener
	{
		private Layer	layer;
		private boolean	isNew;
		private String	original;

		private ToolTextListener(Layer layer, boolean isNew)
		{
			this.layer = layer;
			this.isNew = isNew;
			// Saved when editing opens, so a cancel can put it back after previews changed it.
			this.original = layer.getData().getAsDataText().getText();
		}

		@Override
		public void onTextEditOK(String text)
		{
			// Acts only while the text editor is showing; anchored text is turned into a box
			// before the new text is set.
			if (getEditor().getTextEditor().isShowing())
			{
				if (layer.getData().getAsDataText().getTextBounds().getAsTextAnchor() != null)
					layer.getData().getAsDataText().convertToTextBox();

				layer.getData().getAsDataText().setText(text);
				getEditor().setWorkingLayer(layer);
				pushHistory(HistoryType.text_edit);
				invalidateEditor();
				if (isNew)
					getEditor().setWorkingLayer(layer);
			}
		}

		@Override
		public void onTextEditCancel(boolean isEmpty)
		{
			if (isEmpty)
				Toast.makeText(getContext(), R.string.err_text_cannot_be_empty, Toast.LENGTH_SHORT).show();

			invalidateEditor();

			layer.getData().getAsDataText().setText(original);
			if (isNew)
				layer.getParent().remove(layer);

			getEditor().setWorkingLayer(null);
			initTarget(null);
			invalidateEditor();
		}

		@Override
		public void onTextEditPreview(String text)
		{
			// Old and new world bounds are invalidated, grown by the icon size in world units; an
			// empty text before or after makes a full repaint, since the placeholder covers other
			// pixels.
			String old = layer.getData().getAsDataText().getText();
			if (old == null || old.isEmpty())
				invalidateEditor();
			invalidateWorldRect(RectUtils.buildRect(layer.getData().getWorldBounds(), getZoom().fromScreenToWorld(GeometryUtils.ICON_SIZE)));
			layer.getData().getAsDataText().setText(text);
			if (text == null || text.isEmpty())
				invalidateEditor();
			invalidateWorldRect(RectUtils.buildRect(layer.getData().getWorldBounds(), getZoom().fromScreenToWorld(GeometryUtils.ICON_SIZE)));
		}
	}

	/**
	 * Fill is stored as a solid colour plus the gradient and texture from the colour control.
	 */
	private void applySettings(Text text)
	{
		text.setTextSize(textSize.getValue());
		text.setAlign(align.getSelected().getAlign());
		text.setFont(font.getSelected());
		text.setShadow(shadow.getShadow());
		text.setFill(SerializablePaint.fill(fill.getColor()));
		text.setFillGradient(fill.getGradient());
		text.setFillTex(fill.getTexture());
	}

	private void invalidateTransformable()
	{
		if (textLayer != null)
		{
			if (getText().getText() == null || getText().getText().isEmpty())
				invalidateEditor();
			getEditor().invalidate(GeometryUtils.toOutRect(TransformableAnchors.invalidOnScreen(getZoom(), getText(), STYLE)));
		}
	}

	private void invalidateWorldRect(RectF rectF)
	{
		getEditor().invalidate(new YetAnotherRectBuilder().add(rectF).transform(getWorldOnScreen()).getAsRect());
	}

	private Helper findHelper(PointF pointOnWorld)
	{
		Helper result;

		if (isBox())
			if ((result = findHelperBox(pointOnWorld)) != null)
				return result;

		if (isAnchor())
			if ((result = findHelperAnchor(pointOnWorld)) != null)
				return result;

		return new Vector();
	}

	private Helper findHelperBox(PointF pointOnWorld)
	{
		TransformableAnchors anchors = new TransformableAnchors(getZoom(), getText(), STYLE);
		PointF pointOnScreen = MatrixUtils.transform(pointOnWorld, getZoom().getWorldOnScreen());
		int idx;
		return (idx = GeometryUtils.findClosest(anchors.getCornersOnScreen(), pointOnScreen, GeometryUtils.ICON_SIZE)) != -1 ? new Corner(idx) : //
		anchors.isCloseToRotator(pointOnWorld) ? new Rotate(pointOnWorld) : //
		(idx = GeometryUtils.findClosestSide(anchors.getCornersOnScreen(), pointOnScreen, GeometryUtils.ICON_SIZE)) != -1 ? new Side(idx) : //
		GeometryUtils.contains(getText(), pointOnWorld) ? new Translator(pointOnWorld) : null;
	}

	private Helper findHelperAnchor(PointF pointOnWorld)
	{
		PointF pointOnScreen = MatrixUtils.transform(pointOnWorld, getZoom().getWorldOnScreen());

		RectF bounds = getText().getTextBounds().getDataBounds(getText().getText(), getText().buildTextPaint());
		PointF pointOnData = MatrixUtils.invert(pointOnWorld, getText().getDataOnWorld());

		return bounds.contains(pointOnData.x, pointOnData.y) ? new Translator(pointOnWorld) : //
		new Object()
		{
			Helper get()
			{
				PointF[] corners = MatrixUtils.transform(GeometryUtils.getCorners(bounds), MatrixUtils.concat(getText().getDataOnWorld(), getZoom().getWorldOnScreen()));
				return GeometryUtils.findClosestSide(corners, pointOnScreen, GeometryUtils.ICON_SIZE) != -1 ? new Translator(pointOnWorld) : null;
			};
		}.get();
	}
}
