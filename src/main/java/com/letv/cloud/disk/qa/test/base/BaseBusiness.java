/*
 * Wraps a Robotium Solo in logged, delay-padded UI test steps for an Android app: clicks, text
 * entry, scrolling, orientation changes, waits and JUnit checks. Most action and check methods
 * follow one pattern: sleep for preSleep, write a line through the LogUtil singleton, delegate to
 * Solo, then sleep for postSleep. Check methods fail the running test through Assert, while wait
 * and query methods return booleans, views or strings for the caller to judge. Toast text is read
 * by scanning current views for the platform's internal message id, which is found by reflection,
 * with a plain text wait as the fallback. Every method shares the solo and log fields, and SLEEP
 * sets the poll window of the two until-gone waits.
 */
package com.letv.cloud.disk.qa.test.base;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.disk.qa.test.config.ParamConfig;
import com.letv.cloud.disk.qa.test.config.RIDConfig;
import com.letv.cloud.disk.qa.test.utils.LogUtil;
import com.robotium.solo.By;
import com.robotium.solo.Solo;
import com.robotium.solo.Timeout;
import com.robotium.solo.WebElement;

import java.lang.reflect.Field;
import java.util.ArrayList;

import junit.framework.Assert;

/**
 * 基本的业务类,便于做统一处理及其它相关操作
 * 继承业务：
 * 1.调用Solo的一些辅助操作
 * 2.监测Log
 * 3.编写一些业务代码
 * 4.其它
 */
public class BaseBusiness implements RIDConfig, ParamConfig {

	/**
	 * Every UI action and query goes through this instance; it is set once in the constructor and
	 * never replaced, so the helpers act on whatever activity the test's Solo currently sees.
	 */
	private Solo solo;
	/**
	 * Only the two until-gone waits read this, each polling for 2 * SLEEP milliseconds per pass;
	 * changing it at runtime changes how long a disappearance takes to be noticed.
	 */
	public int SLEEP = 1000;
	private LogUtil log;

	public BaseBusiness(Solo solo) {
		this.solo = solo;
		// Fetched once per instance from the LogUtil singleton; most steps write their line before
		// calling Solo, so the log records the step being attempted even when Solo then fails.
		this.log = LogUtil.getInstance();
	}

	public void hideSoftImputFromWindow(int preSleep, int postSleep) {
		// Negative delays are clamped to zero here and in every preSleep/postSleep pair in this
		// class, so callers can pass -1 to skip a pause.
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		//关闭软键盘，方便对后面控件的操作
		InputMethodManager imm = (InputMethodManager) solo.getCurrentActivity().getSystemService(
				android.content.Context.INPUT_METHOD_SERVICE);
		// The token comes from the current activity's decor view; HIDE_IMPLICIT_ONLY tells the
		// input method to hide only a keyboard that was not opened explicitly, so an explicitly
		// opened keyboard may stay up.
		imm.hideSoftInputFromWindow(getCurrentActivity().getWindow().getDecorView().getApplicationWindowToken(),
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnText(int preSleep, String textClicked, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击 " + textClicked);
		solo.clickOnText(textClicked);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnText(int preSleep, String textClicked, int match, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击 " + textClicked);
		// match selects which of several views carrying the same text gets clicked.
		solo.clickOnText(textClicked, match);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickLongOnText(int preSleep, String textClicked, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("长按 " + textClicked);
		solo.clickLongOnText(textClicked);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickLongOnScreen(int preSleep, float x, float y, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("长按坐标 " + x + "-" + y);
		solo.clickLongOnScreen(x, y);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnView(int preSleep, int resourceId, String viewName, int postSleep) {
		// The view is looked up before the pre-delay, so the reference is the instance on screen
		// at call time, not after the wait; the indexed overload below does the same.
		View v = solo.getView(resourceId);
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击 " + viewName);
		solo.clickOnView(v);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnView(int preSleep, int resourceId, int index, String viewName, int postSleep) {
		View v = solo.getView(resourceId, index);
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击 " + viewName);
		solo.clickOnView(v);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnView(int preSleep, View v, String viewName, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击 " + viewName);
		solo.clickOnView(v);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnButton(int preSleep, String btnTxtClicked, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击 " + btnTxtClicked);
		solo.clickOnButton(btnTxtClicked);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnButton(int preSleep, int index, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		// Solo's button index is zero-based, so the log prints index + 1: index 0 is logged as
		// button 1.
		log.writeLog("点击第 " + (index + 1) + " 个Button");
		solo.clickOnButton(index);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnWebElement(int preSleep, String textContent, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击网页 " + textContent);
		solo.clickOnWebElement(By.textContent(textContent));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnWebElement(int preSleep, By by, String elementName, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击网页 " + elementName);
		solo.clickOnWebElement(by);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnMenuItem(int preSleep, String textClicked, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击Menu并点击 " + textClicked);
		solo.clickOnMenuItem(textClicked);

		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnScreen(int preSleep, float x, float y, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击屏幕坐标 " + x + " " + y);
		solo.clickOnScreen(x, y);

		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickInList(int preSleep, int line, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击列表中第 " + line + " 行");
		// Unlike the button and edit-text helpers, line is logged as given, not shifted by one.
		solo.clickInList(line);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickInList(int preSleep, int line, int index, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击列表中第 " + line + " 行");
		// index chooses which list on screen is used when several are present.
		solo.clickInList(line, index);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void goBack(int preSleep, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击返回");
		solo.goBack();
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void goBackToActivity(int preSleep, String activityName, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("返回 " + activityName);
		solo.goBackToActivity(activityName);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void scrollToBottom(int preSleep, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("滚动到底 ");
		solo.scrollToBottom(); //通过滑动滚动条滚动至底部
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void scrollToTop(int preSleep, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("滚动到顶 ");
		solo.scrollToTop(); //通过滑动滚动条滚动至顶部
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	/**
	 * 增加的等待方法过程中的日志
	 */
	public boolean waitForText(String text) {
		log.writeLog("等待文本 " + text);
		// Waits for at least one visible match, scrolling if needed, up to Robotium's small
		// timeout; true comes back as soon as the text appears, false only after the whole
		// timeout.
		return solo.waitForText(text, 1, Timeout.getSmallTimeout(), true, true);
	}

	public boolean waitTextUntilGone(String text, int match, long timeout) {
		long start = System.currentTimeMillis();
		long end = start + timeout;
		boolean isGone = false;
		// Each pass asks Solo to find the text within 2 * SLEEP ms: a hit returns at once and the
		// loop polls again, while a miss means the text was absent for the whole window and counts
		// as gone. With SLEEP 1000 and timeout 5000, text that vanishes at 3 s is reported gone at
		// about 5 s.
		while (!isGone) {
			long currentTime = System.currentTimeMillis();
			boolean isWaitGone = solo.waitForText(text, match, 2 * SLEEP, true, true);
			if (!isWaitGone) {
				isGone = true;
			} else if (currentTime > end) {
				// Reached only while the text is still being found after the deadline, so false
				// tells the caller it never went away.
				break;
			}
		}
		return isGone;
	}

	public boolean waitViewUntilGone(int id, int match, long timeout) {
		long start = System.currentTimeMillis();
		long end = start + timeout;
		boolean isGone = false;
		while (!isGone) {
			long currentTime = System.currentTimeMillis();
			// Same polling as waitTextUntilGone, but for a view id and with scrolling off, so only
			// the current scroll position is checked; neither until-gone wait writes a log line.
			boolean isWaitGone = solo.waitForView(id, match, 2 * SLEEP, false);
			if (!isWaitGone) {
				isGone = true;
			} else if (currentTime > end) {
				break;
			}
		}
		return isGone;
	}

	public boolean waitForText(String text, int match) {
		log.writeLog("等待文本 " + text);
		return solo.waitForText(text, match, Timeout.getSmallTimeout(), true, true);
	}

	public boolean waitForText(String text, int match, long timeOut) {
		log.writeLog("等待文本 " + text);
		return solo.waitForText(text, match, timeOut, true, true);
	}

	public void checkExistOfKeyword(int preSleep, String keyword, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("检查当前页面是否存在文字: " + keyword);
		// Fails the test, naming the keyword, when it does not show within the small timeout;
		// Assert throws, so the post-delay is skipped on failure.
		Assert.assertTrue("未检测到你希望得到的文字：'" + keyword + "'",
				solo.waitForText(keyword, 1, Timeout.getSmallTimeout(), true, true));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkExistOfKeyword(int preSleep, String keyword, int matchTimes, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("检查当前页面是否存在文字: " + keyword);
		Assert.assertTrue("未检测到你希望得到的文字：'" + keyword + "'",
				solo.waitForText(keyword, matchTimes, Timeout.getSmallTimeout(), true, true));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkExistOfWebElement(int preSleep, String textContent, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("检查当前页面是否存在文字: " + textContent);
		// Uses Solo's default wait for web elements, not the small timeout the neighbouring checks
		// pass.
		Assert.assertTrue("未检测到你希望得到的包含文字：'" + textContent + "'的webElement",
				solo.waitForWebElement(By.textContent(textContent)));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkExistOfWebElement(int preSleep, By by, int minMatch, String elementName, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("检查当前页面是否存在文字: " + elementName);
		// minMatch is the minimum count of matching elements, and scrolling is off, so only what
		// is already on the page is counted.
		Assert.assertTrue("未检测到你希望得到的WebElement", solo.waitForWebElement(by, minMatch, Timeout.getSmallTimeout(), false));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkNotExistOfKeyword(int preSleep, String keyword, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("检查当前页面不存在文字: " + keyword);
		// An absent keyword passes only after waitForText has spent the whole small timeout, so
		// each passing negative check costs that full wait.
		Assert.assertTrue("检测到你不希望得到的文字：'" + keyword + "'",
				!solo.waitForText(keyword, 1, Timeout.getSmallTimeout(), true, true));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkNotExistOfKeyword(int preSleep, String keyword, int matchTimes, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("检查当前页面不存在文字: " + keyword);
		Assert.assertTrue("检测到你希望得到的文字：'" + keyword + "'",
				!solo.waitForText(keyword, matchTimes, Timeout.getSmallTimeout(), true, true));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkExistOfView(int preSleep, int id, String viewName, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("检查当前页面存在: " + viewName);
		Assert.assertTrue("未检测到你希望得到的view：", solo.waitForView(id, 1, Timeout.getSmallTimeout()));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkExistOfView(int preSleep, int id, int numMatches, String viewName, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("检查当前页面存在: " + viewName);
		Assert.assertTrue("未检测到你希望得到的view：", solo.waitForView(id, numMatches, Timeout.getSmallTimeout()));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkNotExistOfView(int preSleep, int id, String viewName, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("检查当前页面不存在: " + viewName);
		// As with the keyword checks, a passing result waits out the full small timeout.
		Assert.assertFalse("检测到不希望出现的view：", solo.waitForView(id, 1, Timeout.getSmallTimeout()));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clearEditText(int index) {
		log.writeLog("清空文本框 ");
		// index counts EditText fields on the current screen in the order Solo lists them.
		solo.clearEditText(index);
	}

	public void enterText(int index, String newText) {
		log.writeLog("输入文本 " + newText);
		solo.enterText(index, newText);
	}

	public void enterText(EditText editText, String newText) {
		log.writeLog("输入文本 " + newText);
		solo.enterText(editText, newText);
	}

	public void clearEditText(EditText editText) {
		log.writeLog("清空文本框 ");
		solo.clearEditText(editText);
	}

	public View getViewFromInflaterLayout(int flaterId, int childViewId) {
		LayoutInflater inflate = LayoutInflater.from(getCurrentActivity());
		// Inflates a new, unattached copy of the layout with no parent, so the returned child is
		// not the view shown on screen and holds only the layout's initial state; findViewById
		// gives null if the id is not in that layout.
		View flaterView = inflate.inflate(flaterId, null);
		return flaterView.findViewById(childViewId);
	}

	public View getViewById(int resId) {
		return solo.getView(resId);
	}

	public View getViewById(int resId, int index) {
		return solo.getView(resId, index);
	}

	public boolean waitForView(int resId) {
		return solo.waitForView(resId);
	}

	public boolean waitForView(int resId, int minimumNumberOfMatches, int timeOut) {
		return solo.waitForView(resId, minimumNumberOfMatches, timeOut);
	}

	public boolean waitForView(View v) {
		return solo.waitForView(v);
	}

	public void checkViewIsEnable(int resId, String viewName) {

		log.writeLog("检查" + viewName + " Enabled");
		// The message is shown only when isEnabled returns false.
		Assert.assertTrue("你要检测的id为'" + resId + "'的view是可用的", solo.getView(resId).isEnabled());
	}

	public int getViewVisibility(int resId) {

		// Returns View.VISIBLE, View.INVISIBLE or View.GONE as an int for the caller to compare.
		return solo.getView(resId).getVisibility();
	}

	public void checkViewIsNotEnable(int resId, String viewName) {
		log.writeLog("检查" + viewName + " UnEnabled");
		Assert.assertTrue("你要检测的id为'" + resId + "'的view是不使用的", !solo.getView(resId).isEnabled());
	}

	public void checkButtonIsEnable(String btnText) {
		log.writeLog("检查" + btnText + " Enabled");
		Assert.assertTrue("你要检测的文字为'" + btnText + "'的Button是不可使用的", solo.getButton(btnText).isEnabled());
	}

	public void checkButtonIsNotEnable(String btnText) {
		log.writeLog("检查" + btnText + " UnEnabled");
		Assert.assertTrue("你要检测的文字为'" + btnText + "'的Button是可使用的", !solo.getButton(btnText).isEnabled());
	}

	public void checkViewIsShown(int resId, String viewName) {
		log.writeLog("检查" + viewName + " isShown");
		// isShown also needs every ancestor to be visible and the view to be attached to a window,
		// so it is stricter than a VISIBLE flag.
		Assert.assertTrue("你要检测的id为'" + resId + "'的View是可见的", solo.getView(resId).isShown());
	}

	public boolean isTextChecked(String textChecked) {
		return solo.isTextChecked(textChecked);
	}

	public void drag(int preSleep, float fromX, float toX, float fromY, float toY, int stepCount, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		// The log prints (x,y) points, but Solo.drag takes both x values before both y values;
		// keep that argument order. stepCount sets how many move events make up the drag.
		log.writeLog("将屏幕从(" + fromX + "," + fromY + ")移动到(" + toX + "," + toY + ")");
		solo.drag(fromX, toX, fromY, toY, stepCount);

		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void clickOnEditText(int preSleep, int index, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		// Zero-based index, logged one-based as in clickOnButton.
		log.writeLog("点击第" + (index + 1) + " 个输入框");
		solo.clickOnEditText(index);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public boolean waitForToast(String toast, int timeout) {

		// Scrolling and the visibility filter are both off, so text in hidden views also counts;
		// returns false after timeout ms with no match.
		return solo.waitForText(toast, 1, timeout, false, false);
	}

    //添加一个判断toast是否正确的方法
    public void checkToastHasKeyWord(String target) {
        try {
            // First read uses the view-scanning overload, which returns the exact toast text or
            // null.
            String toast = waitForToast(Timeout.getSmallTimeout());
            Log.d("Robotium-waitToast", "toast-first:" + toast);
            // Compared with equals, so the toast must match target exactly, not just contain it; a
            // null or different first read gets one more try after 500 ms.
            if (toast == null || !toast.equals(target)) {
                sleep(500);
                toast = waitForToast(Timeout.getSmallTimeout());
                Log.d("Robotium-waitToast", "toast-again:" + toast);
                // A failed assertion is an Error, not an Exception, so the catch below does not
                // take it and the test fails here.
                Assert.assertTrue("waitForToast failed, the toast you want is " + target + ", " +
                        		"but we found " + toast + "\nMaybe the toast you enter is not right or " +
                        		"the timeout time is still not enough", target.equals(toast));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the reflective id lookup or the scan throws; falls back to a text wait
            // that accepts any view, hidden or not, showing target within the small timeout.
            Assert.assertTrue("waitForToast failed, the toast you want is " + target,
                    waitForToast(target, Timeout.getSmallTimeout()));
        }
    }

	public void sleep(int sleep) {
		// Unlike the pre/post delays, this value goes to Solo without clamping.
		solo.sleep(sleep);
	}

	public void switchScreenOrientationToLandscape(int preSleep, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("切换横屏");
		solo.setActivityOrientation(Solo.LANDSCAPE);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void switchScreenOrientationToPortrait(int preSleep, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("切换竖屏");
		solo.setActivityOrientation(Solo.PORTRAIT);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void scrollToRight(int preSleep, float scrollPosition, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("向右滑动");
		solo.scrollToSide(Solo.RIGHT, scrollPosition);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void scrollToLeft(int preSleep, float scrollPosition,
							 int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("向左滑动");
		solo.scrollToSide(Solo.LEFT, scrollPosition);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public boolean isCheckBoxChecked(int index) {
		log.writeLog("CheckBox是否被选中");
		return solo.isCheckBoxChecked(index);
	}

	public void doubleClickOnScreen(Instrumentation inst, float x, float y) {
		log.writeLog("双击" + x + " " + y);

		// Down and up share one timestamp, and the same two event objects are sent twice, giving
		// two taps at the same point with no pre/post sleeps; sendPointerSync returns only after
		// the app has processed each event.
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent event2 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
		inst.sendPointerSync(event);
		inst.sendPointerSync(event2);
		inst.sendPointerSync(event);
		inst.sendPointerSync(event2);
	}

	public void pressHomeKey(int preSleep, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击HOME");
		solo.sendKey(KeyEvent.KEYCODE_HOME);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void pressSoftKeyboardSearchButton(int preSleep, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("点击ENTER");
		solo.pressSoftKeyboardSearchButton();
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void scrollListToBottom(int preSleep, AbsListView list, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("滑动到底");
		solo.scrollListToBottom(list);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void scrollListToTop(int preSleep, AbsListView list, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("滑动到顶");
		solo.scrollListToTop(list);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void enterTextInWebElement(int preSleep, By by, String enterText, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("输入文本到WebView " + enterText);
		solo.enterTextInWebElement(by, enterText);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public ArrayList<WebElement> getCurrentWebElements() {
		return solo.getCurrentWebElements();
	}

	public String getWebElementAttribute(By by, int index, String attributeName) {
		return solo.getWebElement(by, index).getAttribute(attributeName);
	}

	public void clearTextInWebElement(int preSleep, By by, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("清空WebView输入框 ");
		solo.clearTextInWebElement(by);
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkExistOfWebElementContentPartKeyword(int preSleep, By by, String enterText, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("WebView是否包含 " + enterText);
		// Only the first element matching by is inspected; its trimmed text must contain
		// enterText, which is not trimmed itself.
		WebElement we = solo.getWebElement(by, 0);
		Assert.assertTrue("你要检测存在的web的文字是'" + enterText + "',但实际得到得是'" + we.getText().toString() + "'",
				we.getText().toString().trim().contains(enterText));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkNotExistOfWebElementContentPartKeyword(int preSleep, String enterText, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("WebView不包含 " + enterText);
		ArrayList<WebElement> all = solo.getCurrentWebElements();
		// Every current web element is checked, and postSleep runs after each one and once more at
		// the end: with 3 elements and postSleep 500 the method pauses 2000 ms, and an empty list
		// passes after one postSleep.
		for (WebElement we : all) {
			Assert.assertFalse("你要检测的web文字：" + enterText + "出现在页面中了", we.getText().trim().contains(enterText));
			solo.sleep(postSleep >= 0 ? postSleep : 0);
		}
		solo.sleep(postSleep < 0 ? 0 : postSleep);

	}

	public void checkExistOfWebElementKeyword(int preSleep, By by, String enterText, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("WebView是否包含 " + enterText);
		WebElement we = solo.getWebElement(by, 0);
		// Same lookup as the contains check, but the trimmed text must equal enterText exactly.
		Assert.assertTrue("你要检测存在的web的文字是'" + enterText + "',但实际得到得是'" + we.getText().toString() + "'",
				we.getText().toString().trim().equals(enterText));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public void checkNotExistOfWebElementKeyword(int preSleep, By by, String enterText, int postSleep) {
		solo.sleep(preSleep < 0 ? 0 : preSleep);
		log.writeLog("WebView不包含 " + enterText);
		WebElement we = solo.getWebElement(by, 0);
		// Passes for any text other than an exact trimmed match, including text that only contains
		// enterText.
		Assert.assertFalse("你要检测不存在的web的文字是'" + enterText + "',但实际得到得是'" + we.getText().toString() + "'",
				we.getText().toString().trim().equals(enterText));
		solo.sleep(postSleep < 0 ? 0 : postSleep);
	}

	public String waitForToast(int timeout) throws Exception {
		long startTime = System.currentTimeMillis();
		// Resolved by reflection before the loop; if the internal R class or field cannot be
		// loaded, the exception goes to the caller and no scan runs.
		int id = getRFieldByName("com.android.internal", "message");
		// Rescans all views with no pause between passes until a TextView carries that id; a
		// timeout of zero or less skips the loop and returns null at once.
		while (System.currentTimeMillis() < startTime + timeout) {
			ArrayList<View> vs = solo.getViews();
			for (View v : vs) {
				if (v instanceof TextView) {
					TextView tv = (TextView) v;
					if (id == tv.getId()) {
						// The first matching TextView in Solo's view list wins, so its text is
						// returned even if another such view follows.
						return tv.getText().toString();
					}
				}
			}
		}
		return null;
	}

	private int getRFieldByName(String packageName, String fieldName) throws Exception {
		// R$id is the binary name of the nested id class, which Class.forName needs;
		// com.android.internal gives com.android.internal.R$id.
		String className = packageName + ".R$id";
		Class<?> innerClass = Class.forName(className);
		Field innerClassField = innerClass.getField(fieldName);
		// getInt(null) reads the static field's value; lookup and access failures propagate as the
		// declared Exception.
		int id = innerClassField != null ? innerClassField.getInt(null) : -1;
		return id;
	}

	public Activity getCurrentActivity() {
		return solo.getCurrentActivity();
	}

	public ArrayList<View> getCurrentViews() {
		return solo.getCurrentViews();
	}

	public ArrayList<ListView> getCurrentListViews() {
		return solo.getCurrentViews(ListView.class);
	}

	public ArrayList<TextView> getCurrentTextViews() {
		return solo.getCurrentViews(TextView.class);
	}

	public <T extends View> ArrayList<T> getCurrentViews(Class<T> cls) {
		return solo.getCurrentViews(cls);
	}

	public ArrayList<View> getViews() {
		return solo.getViews();
	}
}
