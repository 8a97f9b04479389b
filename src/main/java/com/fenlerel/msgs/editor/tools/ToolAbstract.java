/*
 * Base for editor tools, which gates each gesture and tap on the tool's enabled state and forwards
 * the rest in world coordinates. onTouch checks state().assertEnabled() only when a gesture
 * starts, and remembers the outcome in skip for the rest of that gesture. Enabled events then go
 * through onTouchOnScreen, which converts them to world coordinates and passes them to
 * onTouchOnWorld for subclasses. The tool state is a replaceable ToolState. Its default
 * implementation keeps an optional per-tool undo list, LocalHistory, that works alongside the
 * editor's project history.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Region;
import android.widget.Toast;

import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.Renderer;
import com.fenlerel.msgs.editor.editor.Tool;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.editor.ToolDisabledException;
import com.fenlerel.msgs.editor.editor.ToolLocalVersion;
import com.fenlerel.msgs.editor.editor.ToolState;
import com.fenlerel.msgs.editor.editor.ToolUnlockListener;
import com.fenlerel.msgs.editor.editor.Zoom;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Project;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.model.ProjectContext;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.options.OptionsSetTool;
import com.fenlerel.msgs.editor.rsc.ResourcesManager;
import com.fenlerel.msgs.editor.settings.Setting;

import java.util.ArrayList;
import java.util.List;

public abstract class ToolAbstract implements Tool, OptionsSetTool, Setting.Listener {
	private Editor editor;
	/**
	 * When set, onTouch reports the current pointer to the editor during a gesture and clears it
	 * with null on up or cancel.
	 */
	private boolean showFingerPreview = false;
	/**
	 * Null until onOptionsSetInflate stores it, which is why refreshUI checks for null.
	 */
	private OptionsContainer container;
	/**
	 * The default state is always enabled; subclasses swap it in their constructors through
	 * setToolState.
	 */
	private ToolState toolState = new ToolStateAbstract();
	
	protected ToolAbstract(Editor editor, boolean showFingerPreview) {
		this.editor = editor;
		this.showFingerPreview = showFingerPreview;
	}
	
	protected ToolAbstract(Editor editor) {
		this(editor, false);
	}

	public Editor getEditor() {
		return editor;
	}
	
	public Context getContext() {
		return editor.getContext();
	}
	
	public Zoom getZoom() {
		return getEditor().getZoom();
	}
	
	@Override
	public Tool getTool() {
		return this;
	}
	
	public ResourcesManager getResourcesManager() {
		return getEditor().getResourcesManager();
	}
	
	public Renderer getRenderer() {
		return getEditor().getRenderer();
	}
	
	public Project getProject() {
		return getEditor().getProjectContext().getProject();
	}
	
	public ProjectContext getProjectContext() {
		return getEditor().getProjectContext();
	}
	
	public Region getClipperRegion() {
		return getProjectContext().getRegionClipperOnly();
	}
	
	public Matrix getWorldOnScreen() {
		return getEditor().getZoom().getWorldOnScreen();
	}
	
	public Matrix getScreenOnWorld() {
		return getEditor().getZoom().getScreenOnWorld();
	}
	
	public Layer getWorkingLayer() {
		return getEditor().getWorkingLayer();
	}
	
	public SerializableRegion getClipper() {
		return getProjectContext().getClipper();
	}
	
	public OptionsContainer getOptionsContainer() {
		return container;
	}
	
	public void refreshUI() {
		if (container != null) {
			container.refreshOptions();
		}
	}
	
	/**
	 * Builds a world-space event from the screen event and the world-on-screen matrix, so
	 * subclasses only override onTouchOnWorld.
	 */
	protected void onTouchOnScreen(DetectorEvent screenEvent) {
		onTouchOnWorld(new DetectorEvent(getWorldOnScreen(), screenEvent));
	}
	
	protected void onTouchOnWorld(DetectorEvent worldEvent) {
	};
	
	@Override
	public void onSettingChanged() {
		
	}
	
	protected void inflateOptionsAndActions(OptionsContainer container) {
	}
	
	protected String resourceString(int rsc) {
		// A resource id of 0 yields null instead of a failed lookup.
		return ((rsc==0)? null : getContext().getString(rsc));
	}
	
	@Override
	final public void onOptionsSetInflate(OptionsContainer container) {
		this.container = container;
		inflateOptionsAndActions(container);
	}
	
	@Override
	public void onToolActivated() {
	}
	
	@Override
	public void onToolDeactivated(ToolDeactivatedListener listener) {
		// Deactivation completes at once by default; an override must still call the listener
		// eventually to let the switch finish.
		listener.onToolDeactivated();
	};
	
	
	/**
	 * Set on each down or long-down and kept until the next one, so the move and up events of a
	 * gesture that began while disabled are all dropped.
	 */
	private boolean skip;
	
	@Override
	final public void onTouch(final DetectorEvent detectorEvent) {
		if (detectorEvent.isDownOrLongDown()) {
			try {
				// Enablement is checked only when a gesture starts, so a gesture that started
				// enabled runs to its end.
				state().assertEnabled();
				skip = false;
			} catch (final ToolDisabledException e) {
				skip = true;
				// The message is posted through the editor instead of being shown inline from the
				// event handler.
				getEditor().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		if (!skip) {
			if (showFingerPreview) {
				//use event rather than last
				getEditor().setFinger(detectorEvent.isUpOrCancel() ? null : detectorEvent.getPointer());
			}
			
			onTouchOnScreen(detectorEvent);
		}
	}
	
	@Override
	final public void onTap(final PointF pointF) {
		// A tap is a whole gesture, so it is checked on every call and not recorded in skip.
		try {
			state().assertEnabled();
			onTapOnScreen(pointF);
		} catch (final ToolDisabledException e) {
			getEditor().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	@Override
	public void onEditorSizeChanged() {
	}
	
	public void onTapOnScreen(PointF pointF) {
	}
	
	@Override
	public void onZoomOver() {
	}
	
	@Override
	public void onDragEnter(PointF pointF) {
	
	}
	
	@Override
	public void onDragHover(PointF pointF) {
	
	}
	
	@Override
	public void onDragExited(PointF pointF) {
	
	}
	
	@Override
	public void onDragDrop(PointF pointF) {
	
	}
	
	@Override
	public void prepareForDraw() {
	}
	
	@Override
	public void feedbackOnScreen(Canvas canvas) {
	}
	
	@Override
	public boolean shouldStartNow(PointF pointF) {
		return false;
	}
	
	@Override
	public ToolState state() {
		return toolState;
	}
	
	public void setToolState(ToolState state) {
		this.toolState = state;
	}
	
	public void pushHistory(HistoryType type) {
		getEditor().pushHistory(type);
	}
	
	/**
	 * Default tool state: always enabled and unlocks immediately. Undo and redo work only on the
	 * local history that resetLocalHistory creates.
	 */
	protected class ToolStateAbstract implements ToolState {
		private LocalHistory localHistory;
		
		public ToolStateAbstract() {
		}
		
		@Override
		public void assertEnabled() throws ToolDisabledException {
		}
		
		@Override
		public boolean isLocked() {
			// The tool counts as locked whenever it has a local step that can be undone.
			return canUndo();
		}
		
		@Override
		public boolean canUndo() {
			return localHistory!=null && localHistory.canUndo();
		}
		
		@Override
		public boolean canRedo() {
			return localHistory!=null && localHistory.canRedo();
		}
		
		@Override
		public void undo() {
			// Undo or redo before resetLocalHistory has created a history is a caller error and
			// throws.
			if (localHistory == null) {
				throw new RuntimeException();
			}
			localHistory.undo();
		}
		
		@Override
		public void redo() {
			if (localHistory == null) {
				throw new RuntimeException();
			}
			localHistory.redo();
		}
		
		@Override
		public void flush() {
		}
		
		@Override
		public void unlock(ToolUnlockListener listener) {
			listener.onReady();
		}
		
		@Override
		public void unlockQuicklyIfPossible() {
		}
		
		@Override
		public void resetLocalHistory(ToolLocalVersion init) {
			localHistory = new LocalHistory(init);
		}
		
		@Override
		public void pushLocalHistory(ToolLocalVersion version) {
			// Requires an earlier resetLocalHistory; localHistory is null until then.
			localHistory.push(version);
		}
	}
	
	protected void invalidateEditor() {
		getEditor().postInvalidate();
	}
	
	/**
	 * Linear undo list of tool versions, with current pointing at the loaded one. It starts with
	 * the initial version at index 0, so that version can never be undone.
	 */
	protected class LocalHistory {
		private List<ToolLocalVersion> versions = new ArrayList<>();
		public int current = -1;
		
		public LocalHistory(ToolLocalVersion init) {
			current = 0;
			versions.add(init);
			getEditor().triggerHistoryStateChanged();
		}
		
		public void push(ToolLocalVersion version) {
			// Drops the redo branch first. For example, with versions [A,B,C] and current 0, C and
			// then B are removed and released, D is appended, and current becomes 1.
			while (current < versions.size()-1) {
				ToolLocalVersion item = versions.remove(versions.size()-1);
				item.release();
			}
			versions.add(version);
			current = versions.size()-1;
			// A new local step also discards the project history's redo versions, so the two
			// histories never hold conflicting futures.
			getProjectContext().getHistory().releaseFutureVersions();
			getEditor().triggerHistoryStateChanged();
		}
		
		public boolean canUndo() {
			return current >0;
		}
		
		public boolean canRedo() {
			return current <versions.size()-1;
		}
		
		public void undo() {
			// There is no bounds check here; callers check canUndo or canRedo first, because an
			// index outside the list throws in get.
			current--;
			versions.get(current).load();
			invalidateEditor();
			getEditor().triggerHistoryStateChanged();
		}
		
		public void redo() {
			current++;
			versions.get(current).load();
			invalidateEditor();
			getEditor().triggerHistoryStateChanged();
		}
	}
}
