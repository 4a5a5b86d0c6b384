// Stand-in for the support library's Toolbar (appcompat-v7 is not served), named by uCrop 2.2.0's
// layout and UCropActivity: androidx's Toolbar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends androidx.appcompat.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
