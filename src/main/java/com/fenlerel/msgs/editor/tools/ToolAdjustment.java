/*
 * Edits the effect of the working layer, but only if that layer is visible when the tool is
 * activated; otherwise layer stays null and the tool is disabled. Each Version takes a snapshot of
 * the effect when it is created. Its load restores that effect, refreshes the renderer, notifies
 * the listener and repaints. Local history is reset on activation and on deactivation, and if it
 * can undo at deactivation, one adjust entry goes to the main history. The listener must be set
 * before activation, because activation calls it when a layer is found.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.PointF;

import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.editor.ToolLocalVersion;
import com.fenlerel.msgs.editor.layers.Effect;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.model.HistoryType;

public class ToolAdjustment extends ToolAbstract {
	private Listener listener;
	private Layer layer;
	
	public class Version implements ToolLocalVersion {
		/**
		 * Captured when the Version is constructed, so each pushed Version keeps the effect as it
		 * was at that moment.
		 */
		private Effect effect = getEffect();
		
		@Override
		public void load() {
			ToolAdjustment.this.layer.setEffect(effect);
			getRenderer().refreshAdjustments(ToolAdjustment.this.layer);
			listener.onEffectChanged();
			invalidateEditor();
		}
		
		@Override
		public void release() {
		}
		
	}

	public ToolAdjustment(Editor editor) {
		super(editor);
	}

	@Override
	public void onToolActivated() {
		super.onToolActivated();
		if (getWorkingLayer()!=null && getWorkingLayer().isVisible()) {
			layer = getWorkingLayer();
			listener.onEffectChanged();
		} else
			layer = null;
		// The initial Version is the baseline that local undo returns to.
		state().resetLocalHistory(new Version());
	}

	@Override
	public void onToolDeactivated(ToolDeactivatedListener onDeactivated) {
		// Anything undoable means the effect changed during this session, so the whole session
		// becomes one adjust history entry.
		if (state().canUndo()) {
			pushHistory(HistoryType.adjust);
		}
		state().resetLocalHistory(new Version());
		super.onToolDeactivated(onDeactivated);
	}
	
	@Override
	public void onTapOnScreen(PointF pointOnScreen) {
		listener.onCloseRequested();
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public Effect getEffect() {
		return layer==null ? null : layer.getEffect();
	}
	
	/**
	 * Does nothing without a layer and records no history; callers add a step through pushVersion.
	 */
	public void setEffect(Effect effect) {
		if (layer!=null) {
			layer.setEffect(effect);
			getRenderer().refreshAdjustments(layer);
			getEditor().invalidate(getWorkingLayer());
		}
	}
	
	/**
	 * Passing null to setEffect clears the layer's effect.
	 */
	public void reset() {
		setEffect(null);
	}

	public boolean isEnabled() {
		return layer!=null;
	}

	/**
	 * Records the current effect as a new local undo step.
	 */
	public void pushVersion() {
		state().pushLocalHistory(new Version());
	}
	
	public interface Listener {
		 void onEffectChanged();
		 void onCloseRequested();
	}
	
}
