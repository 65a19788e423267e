/*
 * Caps the image view's maximum width once, when it is built from layout attributes. The cap is
 * the screen width minus the width of a sample timestamp at 14sp and minus 95dp of padding.
 */
package mibevan.notisave.CustomViews;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import utils.AppUtils;

public class CustomImageView extends AppCompatImageView {
    public CustomImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        setMaxWidth(context);
    }

    //Method to set the max width according to the timestamp
    private void setMaxWidth(Context context){
        float padding = AppUtils.dpToPx(context,95);
        Paint paint = new TextPaint();
        float textSize = AppUtils.spToPx(14,context);
        paint.setTextSize(textSize);
        String timeStamp = "00:00 aa";
        // The measured text is rounded to whole pixels.
        int width = Math.round(paint.measureText(timeStamp));
        int imageViewWidth = (int) (AppUtils.getScreenWidth(context) - width -padding);
        // This resolves to the inherited int overload, not this private Context one, so there is
        // no recursion.
        setMaxWidth(imageViewWidth);
    }
}
