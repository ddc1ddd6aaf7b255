/*
 * Lays children out in left-to-right rows that wrap at the content width, then widens each row's
 * children to fill it. onMeasure measures children, packs them into Row objects kept in rows and
 * sizes the view from the row heights. onLayout then places those same rows, so it relies on the
 * measure pass before it. The spacing and line-limit setters ask for a new layout only when the
 * value changes.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.client.android.news.helper.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    public static final int DEFAULT_SPACING = 20;

    private int horizontalSpacing = DEFAULT_SPACING;
    private int verticalSpacing = DEFAULT_SPACING;

    /**
     * While true, a layout pass with unchanged bounds returns early; it turns false on the first
     * pass that runs and nothing here sets it back, so later passes always place the rows.
     */
    boolean needsLayout = true;
    private int currentRowWidth = 0;
    private final List<Row> rows = new ArrayList<>();
    private Row currentRow = null;

    /**
     * Caps the number of rows; once it is reached the measure loop stops, and the remaining
     * children are left out of rows and get no layout.
     */
    private int maxLines = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        super(context);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            requestRelayout();
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            requestRelayout();
        }
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestRelayout();
        }
    }

    /**
     * Hands a RequestLayoutRunnable for this view to AndroidUtil.runOnUiThread instead of calling
     * requestLayout directly.
     */
    private void requestRelayout() {
        AndroidUtil.runOnUiThread(new RequestLayoutRunnable(FlowLayout.this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getPaddingRight() + getPaddingLeft();
        int heightSize = getPaddingBottom() + getPaddingTop();
        int prefWidth = MeasureSpec.getSize(widthMeasureSpec) - widthSize;
        int prefHeight = MeasureSpec.getSize(heightMeasureSpec) - heightSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        View view;
        int childHeightMeasureSpec;
        int childWidthMeasureSpec;
        int childCount;
        int childWidth;

        resetRows();

        childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            view = getChildAt(i);
            if (view.getVisibility() == GONE)
                continue;

            // EXACTLY is relaxed to AT_MOST so a child may come out narrower or shorter than the
            // content area instead of being forced to fill it.
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(prefWidth, (widthMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : widthMode);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(prefHeight,
                    (heightMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : heightMode);
            view.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            if (currentRow == null) {
                currentRow = new Row();
            }

            childWidth = view.getMeasuredWidth();
            currentRowWidth += childWidth;
            // Example with content width 300 and spacing 20: widths 100 and 100 bring the row to
            // 240, and a third 100 makes 340, so the row closes and that child opens a new row
            // with currentRowWidth 120.
            if (currentRowWidth <= prefWidth) {
                currentRow.addView(view);
                currentRowWidth += horizontalSpacing;
                if (currentRowWidth >= prefWidth) {
                    boolean success = startNewRow();
                    if (!success) {
                        break;
                    }
                }
            } else {
                // A child wider than the whole content area gets a row to itself, so an empty row
                // is never closed.
                if (currentRow.getViewCount() == 0) {
                    currentRow.addView(view);

                    boolean success = startNewRow();
                    if (!success) {
                        break;
                    }
                } else {
                    boolean success = startNewRow();
                    if (!success) {
                        break;
                    }

                    currentRow.addView(view);

                    currentRowWidth += childWidth + horizontalSpacing;
                }
            }
        }

        // Only here is the last, partly filled row added; the contains check avoids a second copy
        // when the loop broke right after startNewRow had already added it.
        if (currentRow != null && currentRow.getViewCount() > 0 && !rows.contains(currentRow)) {
            rows.add(currentRow);
        }

        // Set the size of the parent view (FlowLayout).
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        childCount = rows.size();
        heightSize = 0;
        for (int i = 0; i < childCount; i++) {
            heightSize += rows.get(i).height;
        }
        // Example: two rows 28 high, spacing 15 and padding 20 top and bottom give 28+28+15+40 =
        // 111, before resolveSize fits it to the parent's spec.
        heightSize += verticalSpacing * Math.max(childCount - 1, 0);
        heightSize += getPaddingBottom() + getPaddingTop();
        heightSize = resolveSize(heightSize, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (needsLayout && !changed)
            return;
        needsLayout = false;
        int x = getPaddingLeft(), y = getPaddingTop();
        Row row;
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            row = rows.get(i);
            row.layoutViews(x, y);
            y += row.height + verticalSpacing;
        }
    }

    private void resetRows() {
        rows.clear();
        currentRow = new Row();
        currentRowWidth = 0;
    }

    /**
     * Adds the current row to rows and returns false once rows reaches maxLines, leaving
     * currentRow pointing at the row just added.
     */
    private boolean startNewRow() {
        rows.add(currentRow);
        if (rows.size() < maxLines) {
            currentRow = new Row();
            currentRowWidth = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * One line of children: width is the sum of their measured widths without spacing, and height
     * is the tallest measured height.
     */
    class Row {

        int width = 0;
        int height = 0;
        List<View> views = new ArrayList<View>();

        public void addView(View view) {
            views.add(view);
            width += view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            this.height = this.height >= measuredHeight ? this.height : measuredHeight;
        }

        public int getViewCount() {
            return views.size();
        }

        /**
         * 布局当前行的View
         */
        public void layoutViews(int rowX, int rowY) {
            View view;
            int y, w, h;
            int viewCount = getViewCount();
            // Free space left after the children and the gaps between them; for example, content
            // width 300, two children of 100 and spacing 20 leave 80.
            int remainingWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - this.width - horizontalSpacing * (viewCount - 1);
            if (remainingWidth >= 0) {
                // 平均分配的偏移量
                int offset = (int) (remainingWidth / viewCount + 0.5);
                // The share is an integer quotient, so 80 over two children adds 40 to each, and
                // any remainder stays at the row's end.
                for (int i = 0; i < viewCount; i++) {
                    view = views.get(i);

                    w = view.getMeasuredWidth();
                    h = view.getMeasuredHeight();

                    // Centers the child vertically in the row: a 20-high child in a 28-high row
                    // gets y = 4.
                    y = (int) ((this.height - h) / 2.0 + 0.5);
                    y = y >= 0 ? y : 0;
                    w += offset;
                    // The widened width is written into the layout params, and a child that grew
                    // is remeasured at exactly that size so it draws at the new width.
                    view.getLayoutParams().width = w;
                    if (offset > 0) {// 需要重绘
                        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                    }

                    view.layout(rowX, rowY + y, rowX + w, rowY + y + h);
                    rowX += w + horizontalSpacing;
                }
            } else if (viewCount == 1) {
                view = views.get(0);
                view.layout(rowX, rowY, rowX + view.getMeasuredWidth(), rowY + view.getMeasuredHeight());
            }
        }
    }
}
