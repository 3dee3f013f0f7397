// Stand-in for in.myinnos IndexFastScrollRecyclerView: a RecyclerView with an index bar of sections.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// When the adapter is a SectionIndexer, a bar on the right lists its sections; touching one
// scrolls to it.
public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private boolean barVisible = true;
    private float barWidth = dp(20);
    private int textSize = 12;
    private int cornerRadius = 5;
    private int barColor = Color.BLACK;
    private int textColor = Color.WHITE;
    private int highlightTextColor = Color.GRAY;
    private boolean highlightVisible;
    private boolean strokeVisible;
    private boolean touchingBar;
    // Section under the finger while the bar is touched, else -1.
    private int touchedSection = -1;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexBarVisibility(boolean shown) {
        barVisible = shown;
        invalidate();
    }

    public void setIndexbarWidth(float value) {
        barWidth = value;
        invalidate();
    }

    // In sp.
    public void setIndexTextSize(int value) {
        textSize = value;
        invalidate();
    }

    public void setIndexBarColor(String color) {
        barColor = Color.parseColor(color);
        invalidate();
    }

    // In dp.
    public void setIndexBarCornerRadius(int value) {
        cornerRadius = value;
        invalidate();
    }

    public void setIndexBarTextColor(String color) {
        textColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexbarHighLightTextColor(String color) {
        highlightTextColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarHighLightTextVisibility(boolean shown) {
        highlightVisible = shown;
        invalidate();
    }

    public void setIndexBarStrokeVisibility(boolean shown) {
        strokeVisible = shown;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) return;
        float margin = dp(5);
        bar.set(getWidth() - margin - barWidth, margin, getWidth() - margin, getHeight() - margin);
        float radius = dp(cornerRadius);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(barColor);
        canvas.drawRoundRect(bar, radius, radius, paint);
        if (strokeVisible) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(textColor);
            canvas.drawRoundRect(bar, radius, radius, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        float sectionHeight = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(highlightVisible && i == touchedSection ? highlightTextColor : textColor);
            float baseline = bar.top + sectionHeight * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), baseline, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onBar(event)) return true;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onBar(event)) break;
                touchingBar = true;
                scrollToSection(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touchingBar) break;
                scrollToSection(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touchingBar) break;
                touchingBar = false;
                touchedSection = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean onBar(MotionEvent event) {
        return sections().length > 0 && bar.contains(event.getX(), event.getY());
    }

    private void scrollToSection(float y) {
        Object[] sections = sections();
        if (sections.length == 0) return;
        int section = (int) ((y - bar.top) / (bar.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        if (section == touchedSection) return;
        // No preview box of the touched section is drawn here, while the library can show one
        // while the bar is touched.
        touchedSection = section;
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }

    // The adapter's sections while the bar is shown, else none.
    private Object[] sections() {
        if (!barVisible || !(getAdapter() instanceof SectionIndexer)) return new Object[0];
        Object[] sections = ((SectionIndexer) getAdapter()).getSections();
        return sections != null ? sections : new Object[0];
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
