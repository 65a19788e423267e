/*
 * Caps the text view's maximum width from its constructor, using screen width less a 14sp sample
 * timestamp's measured width and 95dp of padding.
 */
package mibevan.notisave.CustomViews;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import utils.AppUtils;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        setMaxWidth(context);
    }

    private void setMaxWidth(Context context){
        float padding = AppUtils.dpToPx(context,95);
        Paint paint = new TextPaint();
        float textSize = AppUtils.spToPx(14,context);
        paint.setTextSize(textSize);
        String timeStamp = "00:00 aa";
        int width = Math.round(paint.measureText(timeStamp));
        int txtViewWidth = (int) (AppUtils.getScreenWidth(context) - width - padding);
        // The int argument selects the inherited setMaxWidth, so this Context method never calls
        // itself.
        setMaxWidth(txtViewWidth);
    }
}
