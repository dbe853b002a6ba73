// Stand-in for AndroidX's AppCompatEditText: an EditText.
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ThemedEditText extends EditText {
  public ThemedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
