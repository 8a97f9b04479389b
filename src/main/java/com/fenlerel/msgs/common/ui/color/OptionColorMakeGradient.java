/*
 * Edits a gradient: a GradientWidget shows the stops, and seek bars set the chosen stop. Color
 * stops use a hue bar and a combined saturation-value bar; opacity stops use an alpha bar. The
 * widget reports selection and value changes through gradientSelectionChanged and
 * gradientWidgetValueChanged, which enable the matching bars and move them to the stop's value.
 * Bar moves go back to the widget through setColorValue. Each bar paints its own track with a
 * BarDrawable subclass, and the satval track is redrawn when the hue moves because its colors
 * depend on hue. Ok, Cancel and Save forward to the listener.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.utils.ViewUtils;

public class OptionColorMakeGradient extends FrameLayout implements SelectGradientType.Listener {
    private GradientWidget widget;
    private Listener listener;
    private SeekBar hue;
    private SeekBar satval;
    private SeekBar seekBarAlpha;
    private Animation animateShow;
    private Animation animateHide;

    public OptionColorMakeGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(false);
        LayoutInflater.from(getContext()).inflate(R.layout.option_color_make_gradient, this);
        this.widget = (GradientWidget) findViewById(R.id.gradient_widget);
        this.widget.setMakeGradient(this);

        this.hue = (SeekBar)findViewById(R.id.seekbar_hue);
        this.satval = (SeekBar)findViewById(R.id.seekbar_satval);

        // Ranges: hue 0..360 read in reverse, satval 0..200 where 0..99 is saturation and 100..200
        // is falling value, and alpha 0..255 as the raw alpha channel.
        this.hue.setMax(360);
        this.satval.setMax(200);

        this.hue.setProgressDrawable(new HueDrawable());
        this.satval.setProgressDrawable(new SatValDrawable());

        this.hue.setOnSeekBarChangeListener(new HueListener());
        this.satval.setOnSeekBarChangeListener(new SatValListener());

        this.seekBarAlpha = (SeekBar)findViewById(R.id.seekbar_alpha);
        this.seekBarAlpha.setOnSeekBarChangeListener(new AlphaListener());
        this.seekBarAlpha.setMax(255);
        this.seekBarAlpha.setProgressDrawable(new AlphaDrawable());
        this.animateShow = AnimationUtils.loadAnimation(getContext(), R.anim.show_slide_left);
        this.animateHide = AnimationUtils.loadAnimation(getContext(), R.anim.hide_slide_right);

        // Fills the value labels once at start from the bars' initial progress.
        updateColorTexts();

        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener must be set before any button is pressed. Ok and Save pass the
				// widget's current gradient.
				listener.onCancel();
			}
		});

        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onOk(widget.getGradient());
			}
		});
        
        // The save button is hidden, yet its click handler is still attached.
        findViewById(R.id.btn_save).setVisibility(View.GONE);
        findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSave(widget.getGradient());
			}
		});
        
        // Returning true consumes every touch on this panel, so taps do not fall through to views
        // behind it.
        setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    }
    
    public void setGradient(SerializableGradient gradient) {
    	this.widget.setGradient(gradient);
    }
    
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    
    public void setVisible(boolean isvisible) {
    	if(isvisible) {
	    	// The slide animation starts before the visibility change, so on hide the view is set
	    	// to GONE right after the animation begins.
	    	startAnimation(this.animateShow);
	    	setVisibility(View.VISIBLE);
    	} else {
	    	startAnimation(this.animateHide);
	    	setVisibility(View.GONE);
    	}
	}

    /**
     * Release (onColorChanged) and drag (onColorProgressed) do the same two steps in opposite
     * order.
     */
    private void onColorChanged(int color) {
        updateColorTexts();
        this.widget.setColorValue(color);
    }

    private void onColorProgressed(int color) {
        this.widget.setColorValue(color);
        updateColorTexts();
    }

    private void updateColorTexts() {
        ViewUtils.setText(this, R.id.value_hue, getHueDegrees() + "°");
        ViewUtils.setText(this, R.id.value_satval, getSatPercent() + "%");
        // Alpha is shown as a percent of 255. For example, progress 128 gives (int)(128*100/255) =
        // 50%.
        ViewUtils.setText(this, R.id.value_alpha, String.valueOf((int)(this.seekBarAlpha.getProgress() * 100f / 255f)) + "%");
    }

    private class HueListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // SeekBar reports programmatic setProgress calls here too, so the satval track is
            // redrawn on every hue change, including those made by setColor.
            OptionColorMakeGradient.this.satval.invalidate();
            // Only user drags push a color, so the bars moved by setColor do not write back into
            // the widget.
            if(fromUser) {
                onColorProgressed(getColor());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            OptionColorMakeGradient.this.satval.invalidate();
            // On release the final color is applied again, even if no drag happened.
            onColorChanged(getColor());
        }
    }

    private class SatValListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser) {
                onColorProgressed(getColor());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onColorChanged(getColor());
        }
    }

    private class AlphaListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser) {
            	// Opacity stops receive white with the bar's alpha; for example, progress 128
            	// sends 0x80FFFFFF. Only the alpha channel carries the setting.
            	OptionColorMakeGradient.this.widget.setColorValue(Color.argb(progress, 0xff, 0xff, 0xff));
            }
            updateColorTexts();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        	// Touch-down already applies the current alpha, so a tap without a drag still sets the
        	// stop.
        	OptionColorMakeGradient.this.widget.setColorValue(Color.argb(seekBar.getProgress(), 0xff, 0xff, 0xff));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private class SatValDrawable extends BarDrawable {

        @Override
        public int[] getColors() {
            // The track runs white, full hue, black, which matches the satval split: the left half
            // raises saturation at full value, and the right half lowers value.
            float hue = getHueValue();
            return new int[] {
                    Color.HSVToColor(new float[]{ hue, 0, 1 }),
                    Color.HSVToColor(new float[]{ hue, 1, 1 }),
                    Color.HSVToColor(new float[]{ hue, 1, 0 }),
            };
        }
    }

    private class HueDrawable extends BarDrawable {
        @Override
        public int[] getColors() {
            // Uses this instance's prebuilt array, which is ordered from hue 360 down to 0 to
            // match the reversed hue bar.
            return this.hueColorArray;
        }
    }

    private class AlphaDrawable extends BarDrawable {
        @Override
        public void draw(Canvas canvas) {
            // The grid background is painted first, under the transparent-to-white gradient, so
            // partial alpha stays visible.
            canvas.drawRect(getDrawableBounds(), DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(1)));
            super.draw(canvas);
        }

        @Override
        public int[] getColors() {
            // Fully transparent on the left, opaque white on the right.
            return new int[] { 0, 0xffffffff };
        }
    }

    private static abstract class BarDrawable extends Drawable {
        protected int[] hueColorArray;

        public BarDrawable() {
            this.hueColorArray = buildHueColorArray();
        }

        /**
         * Index j holds hue 360 - j: index 0 is hue 360 and index 360 is hue 0, so the track reads
         * in the same reversed order as the bar.
         */
        private static int[] buildHueColorArray() {
            int[] result = new int[361];
            for(int i = result.length - 1, j = 0; i >= 0; i--, j++) {
                result[j] = Color.HSVToColor(new float[] { i, 1f, 1f });
            }

            return result;
        }

        @Override
        public void draw(Canvas canvas) {
            // A new paint and shader are built on each draw, so getColors may return different
            // colors between draws, as SatValDrawable's does.
            canvas.drawRect(getDrawableBounds(), buildGradientPaint(getColors()));
        }

        @Override
        public void setAlpha(int alpha) {}

        @Override
        public void setColorFilter(ColorFilter cf) {}

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Narrows the bounds to a strip centered vertically in the bar. For example, bounds 40px
         * high with dpToPx(4) = 8 give half = 16 and keep rows 16..24.
         */
        protected Rect getDrawableBounds() {
            Rect bounds = getBounds();
            int height = GeometryUtils.dpToPx(4);
            int half = (bounds.height() - height) / 2;
            bounds.top += half;
            bounds.bottom -= half;
            return bounds;
        }

        public LinearGradient buildGradient(int[] colors) {
            Rect bounds = getDrawableBounds();
            // Horizontal gradient: start and end share the top y, stops are spread evenly, and
            // CLAMP repeats the end colors beyond the ends.
            return new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, colors, null, Shader.TileMode.CLAMP);
        }

        public Paint buildGradientPaint(int[] colors) {
            Paint paint = new Paint();
            paint.setShader(buildGradient(colors));
            return paint;
        }

        public abstract int[] getColors();
    }
    
    public int getColor() {
        // Combines the three bar readings into an opaque HSV color; alpha is kept separately on
        // its own bar.
        return Color.HSVToColor(new float[] { getHueValue(), getSatValue(), getValValue() });
    }
    
    // the hue bar runs in reverse
    public float getHueValue() {
    	return this.hue.getMax() - this.hue.getProgress();
    }
    
    // satval bar: first half raises saturation, second half lowers value
    public float getSatValue() {
    	// For example, progress 50 gives saturation 0.5, and any progress of 100 or more gives
    	// saturation 1.
    	return this.satval.getProgress() < 100 ? this.satval.getProgress()/100f : 1f;
    }
    
    public float getValValue() {
    	// For example, progress 150 gives value (200-150)/100 = 0.5, and progress 200 gives black.
    	return this.satval.getProgress() < 100 ? 1f : (this.satval.getMax() - this.satval.getProgress())/100f; 
    }
    
    public int getHueDegrees() {
        return (int)(180 - getHueValue());
    }
    
    public int getSatPercent() {
        // Halves the combined progress into a 0..100 label. For example, progress 150 gives
        // (100+50)/2 = 75, and progress 40 gives (40+0)/2 = 20.
        return (Math.min(100, this.satval.getProgress()) + Math.max(0, this.satval.getProgress() - 100)) / 2;
    }

    public void setColor(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        this.hue.setProgress(this.hue.getMax() - (int)hsv[0] - 1);
        // Unsaturated colours land in the first half; fully saturated ones use 200 - value*100,
        // e.g. value 0.5 gives 150.
        this.satval.setProgress((int)(hsv[1] < 1f ? hsv[1] * 100 : 200 - hsv[2]*100));
    }

	@Override
	public void onTypeChanged(SerializableGradient.Type type) {
	}

	/**
	 * When opacity is true, only the alpha bar is enabled; otherwise only the hue and satval bars
	 * are.
	 */
	public void gradientSelectionChanged(boolean opacity) {
		this.seekBarAlpha.setEnabled(opacity);
		this.hue.setEnabled(!opacity);
		this.satval.setEnabled(!opacity);
		updateColorTexts();
	}

	public void gradientWidgetValueChanged(boolean opacity, int value) {
		// Opacity stops carry their level in the alpha channel of value, so only that channel
		// moves the alpha bar. Color stops go through setColor, which also redraws the satval
		// track through the hue listener.
		if(opacity) {
			this.seekBarAlpha.setProgress(Color.alpha(value));
		} else {
			setColor(value);
		}
		updateColorTexts();
	}
    
    public interface Listener {
        public void onOk(SerializableGradient gradient);
        public void onCancel();
        public void onSave(SerializableGradient gradient);
    }
}
