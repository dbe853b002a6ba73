// Stand-in for AndroidX's AppCompatTextView (obfuscated j.g0_2): a TextView.
package j;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class g0_2 extends TextView {
  public g0_2(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
