/*
 * A View.OnClickListener under its own name, adding no methods.
 */
package com.pelralix.sleeper.qichezhuanye.util;

import android.view.View;

public interface ClickListener extends View.OnClickListener {
}
