package com.norsario.xueban.act;

import com.norsario.xueban.ui.WhyActivity;

/**
 * 百问百答
 */
public class ActWhy extends WhyActivity {
}
