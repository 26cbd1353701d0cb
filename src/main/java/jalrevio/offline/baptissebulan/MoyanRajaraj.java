package jalrevio.offline.baptissebulan;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The verse text of the random and daily verse screen, declared in its layouts. The screen sets
 * its text, size, animation and click listener like those of any TextView.
 */
public class MoyanRajaraj extends AppCompatTextView {

	public MoyanRajaraj(Context context) {
		super(context);
	}

	public MoyanRajaraj(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoyanRajaraj(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
