/*
 * A RecyclerView whose own touch handler reports every event as unhandled, so it never consumes
 * touches in onTouchEvent; the three constructors only forward to RecyclerView for creation from
 * code or XML.
 */
package mibevan.notisave.Adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Ignores all touch events. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

}
