// Stand-in for SmartRefreshLayout 1.0.x com.scwang.smartrefresh.layout.constant.SpinnerStyle.
// Translate (header/footer move with the content) is the only style used and the only one drawn.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
