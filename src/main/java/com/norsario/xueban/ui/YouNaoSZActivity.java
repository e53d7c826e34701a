package com.norsario.xueban.ui;

/**
 * 右脑识字
 */
public class YouNaoSZActivity extends DetailActivity {
}
