/*
 * Holds values shared across the SDK in one lazily created instance: the game callback, a Context,
 * payment parameters, the user bean and a Statistic. Setters store references as given and getters
 * return them unchanged, so each getter yields null until its setter runs. KuaiShouSdk, for
 * example, reads the Statistic to supply its OAID.
 */
package com.a602.game602sdk.utils;

import android.content.Context;

import com.a602.game602sdk.bean.GameUserBean;
import com.a602.game602sdk.bean.RoleInfo;
import com.a602.game602sdk.bean.Statistic;
import com.a602.game602sdk.interf.Game668DJCallBack;

import java.util.HashMap;

/*
 * 存储上级全部变量的帮助类
 */

public class ToolsBeanUtils {
    private Game668DJCallBack game668DJCallBack;
    private static ToolsBeanUtils commonUtils;
    private Context context;
    HashMap<String, String> payPrams;
    private GameUserBean gameUserBean;
    private RoleInfo roleInfo;

    /**
     * Read by KuaiShouSdk's OAID provider, which returns an empty device id while this is unset.
     */
    private Statistic statistic;




    /**
     * Re-checks for null under the class lock so concurrent first callers get the same object.
     */
    public static ToolsBeanUtils getIntence() {
        if (commonUtils == null) {
            synchronized (ToolsBeanUtils.class) {
                if (commonUtils == null) {
                    commonUtils = new ToolsBeanUtils();
                }
            }
        }
        return commonUtils;
    }

    public Game668DJCallBack getGame668DJCallBack() {
        return game668DJCallBack;
    }

    public void setGame668DJCallBack(Game668DJCallBack game668DJCallBack) {
        this.game668DJCallBack = game668DJCallBack;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public HashMap<String, String> getPayPrams() {
        return payPrams;
    }

    public void setPayPrams(HashMap<String, String> payPrams) {
        this.payPrams = payPrams;
    }

    public GameUserBean getGameUserBean() {
        return gameUserBean;
    }

    public void setGameUserBean(GameUserBean gameUserBean) {
        this.gameUserBean = gameUserBean;
    }


    public Statistic getStatistic() {
        return statistic;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }
}
