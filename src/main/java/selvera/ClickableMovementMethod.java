package selvera;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the ClickableSpans (links) of a TextView clickable, as LinkMovementMethod does, but
 * without scrolling or selecting text: a touch outside a link is left to the view, so the list
 * row that holds the commentary still gets its clicks.
 */
public class ClickableMovementMethod extends BaseMovementMethod {

	private static ClickableMovementMethod instance;

	public static ClickableMovementMethod getInstance() {
		if (instance == null) {
			instance = new ClickableMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean canSelectArbitrarily() {
		return false;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			ClickableSpan link = findLink(widget, buffer, event);
			if (link != null) {
				if (action == MotionEvent.ACTION_UP) {
					link.onClick(widget);
				} else {
					Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
				}
				return true;
			}
			Selection.removeSelection(buffer);
		}
		return false;
	}

	/**
	 * The link under the touch point, or null when the touch is not on a link.
	 */
	private static ClickableSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		// A touch beyond the end of the line is not on the text of that line.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		return links.length > 0 ? links[0] : null;
	}
}
