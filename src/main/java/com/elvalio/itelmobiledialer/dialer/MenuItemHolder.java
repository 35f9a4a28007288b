package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;
import android.widget.TextView;

// Views of one more-page cell and the class its icon opens; kept as the cell view's tag.
final class MenuItemHolder {
    TextView label;
    ImageView icon;
    Class target;
}
