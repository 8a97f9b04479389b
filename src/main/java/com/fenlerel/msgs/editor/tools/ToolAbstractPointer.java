/*
 * Base for tools that act on a single point of the working layer's data. The world pointer is
 * tracked during a gesture, with invalidateDirty repainting around it. On release or tap, a point
 * inside the data bounds starts a PointerTask while a wait dialog is shown. On a background
 * thread, the task copies the data into the util bitmap, lets processAsync change it, stores it
 * back as the layer data and pushes a fill history step. postProcess then runs on the UI thread.
 * isWorking keeps a second task from starting while one is running.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.ui.dlg.PleaseWaitDlg;
import com.fenlerel.msgs.common.ui.dlg.Titled;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDisabledException;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.model.HistoryType;

public abstract class ToolAbstractPointer extends ToolAbstract implements Titled {
	private PointF pointerOnWorld;
	/**
	 * True from go until doInBackground finishes; taps or releases in the meantime start nothing.
	 */
	private boolean isWorking;
	private int name;
	
	protected ToolAbstractPointer(Editor editor, boolean showFingerPreview, int title) {
		super(editor, showFingerPreview);
		this.name = title;
		setToolState(new ToolStateAbstract() {
			@Override
			public void assertEnabled() throws ToolDisabledException {
				getEditor().getToolsController().assertDrawToolsEnabled(ToolAbstractDraw.Target.data);
			}
		});
	}
	
	@Override
	public String getTitle(Context context) {
		return context.getString(name);
	}
	
	@Override
	protected void onTouchOnWorld(DetectorEvent worldEvent) {
		boolean drag = pointerOnWorld != null;
		if (drag) {
			// invalidateDirty runs before and after the pointer moves, so both the old and the new
			// marker areas are repainted.
			invalidateDirty();
		}
		pointerOnWorld = worldEvent.getPointer();
		invalidateDirty();
		if (worldEvent.isUpOrCancel()) {
			workPointer();
		}
	}
	
	private void workPointer() {
		invalidateEditor();
		// Points outside the data bounds are dropped without work; the pointer is cleared in
		// either case.
		if (new RectF(getWorkingLayer().getData().getWorldBounds()).contains(getPointerOnWorld().x, getPointerOnWorld().y)) {
			go();
		}
		pointerOnWorld = null;
	}
	
	private void go() {
		if (!isWorking) {
			isWorking = true;
			// The task keeps its own reference to the point, so clearing pointerOnWorld afterwards
			// does not affect it.
			new PointerTask(getPointerOnWorld()).execute((Void[]) null);
		}
	}
	
	protected abstract void invalidateDirty();
	
	@Override
	public void onTapOnScreen(PointF pointF) {
		pointerOnWorld = MatrixUtils.transform(pointF, getScreenOnWorld());
		workPointer();
	}
	
	public PointF getPointerOnWorld() {
		return pointerOnWorld;
	}
	
	public PointF getPointerOnScreen() {
		return pointerOnWorld == null ? null : MatrixUtils.transform(pointerOnWorld, getWorldOnScreen());
	}
	
	protected abstract void processAsync(Bitmap bitmap, PointF pointerOnWorld);
	
	protected abstract void postProcess();
	
	protected void processLayerData(PointF pointF) {
		Layer layer = getWorkingLayer();
		Rect bounds = layer.getData().getWorldBounds();
		Bitmap rendererTool = getRenderer().getUtil();
		// util is cleared and receives a copy of the data. processAsync edits it in place, and the
		// result becomes new pixels with the original data bounds.
		rendererTool.eraseColor(0);
		layer.getData().draw(new Canvas(rendererTool));
		processAsync(rendererTool, pointF);
		getWorkingLayer().setData(Pixels.fromImage(rendererTool, bounds));
		getRenderer().resetLayerPaint(layer);
		pushHistory(HistoryType.fill);
	}
	
	private class PointerTask extends AsyncTask<Void, Void, Void> {
		private PointF pointF;
		private Throwable throwable;
		
		private PointerTask(PointF pointF) {
			this.pointF = pointF;
		}
		
		@Override
		protected void onPreExecute() {
			PleaseWaitDlg.show(getContext());
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				processLayerData(pointF);
				return null;
			} catch (Throwable throwable) {
				this.throwable = throwable;
				return null;
			} finally {
				// Cleared even when processing throws, before onPostExecute runs on the UI thread.
				isWorking = false;
			}
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			PleaseWaitDlg.dismiss();
			if (throwable == null) {
				postProcess();
				getEditor().invalidate();
			} else {
				// A failure from the background thread is rethrown on the UI thread after the
				// dialog is dismissed, and postProcess is skipped.
				throw new RuntimeException(throwable);
			}
		}
	}
}
