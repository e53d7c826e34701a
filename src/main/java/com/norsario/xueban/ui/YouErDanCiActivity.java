package com.norsario.xueban.ui;

/**
 * 幼儿单词
 */
public class YouErDanCiActivity extends DetailActivity {
}
