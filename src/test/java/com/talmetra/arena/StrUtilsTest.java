package com.talmetra.arena;

import static org.junit.Assert.assertEquals;

import com.talmetra.arena.tools.StrUtils;

import org.junit.Test;

public class StrUtilsTest {

	@Test
	public void toDbcTurnsFullWidthToHalfWidth() {
		assertEquals("床前明月光, 疑是地上霜.", StrUtils.ToDBC("床前明月光，\u3000疑是地上霜．"));
		assertEquals("!AZaz09~", StrUtils.ToDBC("！ＡＺａｚ０９～"));
		// Just outside the full-width block, and text with nothing to change.
		assertEquals("\uFF00\uFF5F。abc", StrUtils.ToDBC("\uFF00\uFF5F。abc"));
		assertEquals("", StrUtils.ToDBC(""));
	}

	@Test
	public void formatDuringShowsMinutesAndTwoDigitSeconds() {
		assertEquals("1分05秒", StrUtils.formatDuring(65000));
		assertEquals("0分00秒", StrUtils.formatDuring(999));
		assertEquals("0分59秒", StrUtils.formatDuring(59999));
		assertEquals("61分01秒", StrUtils.formatDuring(3661000));
	}
}
