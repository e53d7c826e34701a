package com.norsario.xueban.act;

/**
 * 成语接龙入口
 */
public class ActChengYuMenu extends ActChengYuStudy {
}
