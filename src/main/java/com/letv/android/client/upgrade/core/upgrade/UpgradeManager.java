package com.letv.android.client.upgrade.core.upgrade;

import android.app.Activity;

import com.letv.android.client.upgrade.utils.UpgradeHttpApi;

/**
 * 升级组件入口
 */
public class UpgradeManager {

    /**
     * One instance per process. The controller it holds is replaced on each init.
     */
    private static UpgradeManager instance;

    private CheckUpgradeController controller;

    private UpgradeManager() {
    }

    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param activity 弹出升级对话框的界面
     * @param pcode 产品编号
     * @param isOfficial true 使用正式升级接口, false 使用测试接口
     * @param appkey 渠道 appkey
     * @param viewId 升级对话框布局, 0 时使用默认对话框
     * @param viewStyle 升级对话框样式
     */
    public void init(Activity activity, String pcode, boolean isOfficial, String appkey, int viewId, int viewStyle) {
        // Switches to the test domain only when not official. An official init leaves the domain
        // as it is.
        if (!isOfficial) {
            UpgradeHttpApi.SET_TEST_API_DOMAIN();
        }
        // The previous controller is dropped without release. Call exitApp first if its receiver
        // may still be registered.
        controller = new CheckUpgradeController(activity, pcode, appkey, viewId, viewStyle);
    }

    /**
     * 检查升级
     *
     * @param callBack 升级回调
     * @param checkType {@link CheckUpgradeController#CHECK_BY_SELF}
     * @param checkWay 1 启动时自动检查, 2 用户主动检查
     */
    public void upgrade(UpgradeCallBack callBack, int checkType, int checkWay) {
        // Calling upgrade before init does nothing.
        if (controller != null) {
            controller.checkUpgrade(callBack, checkType, checkWay);
        }
    }

    /**
     * 退出应用时调用, 释放升级提示和下载状态的监听
     */
    public void exitApp() {
        if (controller != null) {
            controller.release();
        }
    }
}
